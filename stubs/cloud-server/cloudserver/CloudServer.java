// Stand-in for the cloud malware-lookup server that CloudIRS asks about a hash; not part of the
// app. Run: java stubs/cloud-server/cloudserver/CloudServer.java PORT stubs/cloud-server/hashes.txt
// GET /lookup?sha256=HASH answers {"known":true,"positives":N,"total":M} from the data file, or
// {"known":false}. Each data line: sha256 positives total; '#' starts a comment.
package cloudserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class CloudServer {

	final Map<String, int[]> detections = new HashMap<>();
	final HttpServer server;

	public CloudServer(int port, Path dataFile) throws IOException {
		for (String line : Files.readAllLines(dataFile)) {
			String data = line.replaceAll("#.*", "").trim();
			if (data.isEmpty())
				continue;
			String[] fields = data.split("\\s+");
			detections.put(fields[0].toLowerCase(),
					new int[] { Integer.parseInt(fields[1]), Integer.parseInt(fields[2]) });
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/lookup", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String hash = query != null && query.startsWith("sha256=") ? query.substring(7).toLowerCase() : "";
			int[] found = detections.get(hash);
			String body = found == null ? "{\"known\":false}"
					: "{\"known\":true,\"positives\":" + found[0] + ",\"total\":" + found[1] + "}";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		CloudServer cloud = new CloudServer(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("cloud server stand-in on http://127.0.0.1:" + cloud.port()
				+ " with " + cloud.detections.size() + " known hashes");
	}
}
