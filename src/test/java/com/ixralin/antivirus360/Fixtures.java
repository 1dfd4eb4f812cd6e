package com.ixralin.antivirus360;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import cloudserver.CloudServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executor;

/** Installed apps and the cloud server stand-in, as the tests need them. */
class Fixtures {

	/** content of the EICAR test file, whose hash the server's data flags by 58 engines */
	static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
	/** content whose hash the server's data flags by a single engine */
	static final String LOW_DETECTION = "low-detection sample";

	/** runs an AsyncTask's background work on a thread of its own, without a looper, as a device does */
	static final Executor WORKER_THREAD = work -> {
		Thread worker = new Thread(work);
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	};

	/** installs an app whose APK file holds the given content */
	static void installApp(String packageName, String label, String apkContent) throws Exception {
		File apk = File.createTempFile(packageName, ".apk");
		Files.write(apk.toPath(), apkContent.getBytes(StandardCharsets.UTF_8));
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** the stand-in started with its shipped data for the length of a test, CloudIRS pointed at it */
	static class Cloud extends ExternalResource {
		CloudServer server;

		@Override
		protected void before() throws Exception {
			server = new CloudServer(0, Path.of("stubs/cloud-server/hashes.txt"));
			CloudIRS.SERVER_URL = "http://127.0.0.1:" + server.port();
		}

		@Override
		protected void after() {
			server.stop();
		}
	}
}
