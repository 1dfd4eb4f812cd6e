/*
 * Runs the full scan through ScanActivity against the server the Cloud rule starts and checks
 * which result screen follows. VirusDetectedActivity with the scanned count follows when a lookup
 * flags an app; SafeActivity follows otherwise, or after the user stops the scan. Also calls
 * CloudIRS directly to check its detection threshold and its CLEAN result when the server can't be
 * reached.
 */
package com.ixralin.antivirus360;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	Application app = RuntimeEnvironment.getApplication();
	@Rule
	public Fixtures.Cloud cloud = new Fixtures.Cloud();

	/** runs a full scan from ScanActivity as the home screen starts it; the result screen's intent */
	Intent scan() {
		// With background work inline, one idle of the main looper carries the scan from its start
		// to the started result screen.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildActivity(ScanActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void flaggedAppEndsOnVirusScreen() throws Exception {
		Fixtures.installApp("com.example.flagged", "Flagged", Fixtures.EICAR);
		Fixtures.installApp("com.example.unknown", "Unknown", "an app the cloud does not know");
		int installed = app.getPackageManager().getInstalledPackages(0).size();

		Intent result = scan();
		assertEquals(VirusDetectedActivity.class.getName(), result.getComponent().getClassName());
		// Every installed package is scanned, the test's two plus those the environment already
		// holds, so the expected count comes from the package manager.
		assertEquals(installed, result.getIntExtra(ScanTask.NUMBER_SCANNED_FILES_KEY, 0));
		ArrayList<MalwareInfo> malware = ((CToolsApplication) app).getMalwareListInfo();
		assertEquals(1, malware.size());
		assertEquals("com.example.flagged", malware.get(0).getPackageName());
		assertEquals("Flagged", malware.get(0).getApplicationName());
	}

	@Test
	public void noFlaggedAppEndsOnSafeScreen() throws Exception {
		// LOW_DETECTION is flagged by one engine in the server's data, which is below
		// MIN_DECTECTOR, so nothing is listed.
		Fixtures.installApp("com.example.low", "Low", Fixtures.LOW_DETECTION);

		Intent result = scan();
		assertEquals(SafeActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(0, ((CToolsApplication) app).getMalwareListInfo().size());
	}

	@Test
	public void stopWithOkEndsScanWithCountSoFar() throws Exception {
		Fixtures.installApp("com.example.flagged", "Flagged", Fixtures.EICAR);
		List<Runnable> pending = new ArrayList<>();
		// Background tasks are held in a list instead of run, so the scan waits while the stop
		// dialog is answered.
		ShadowPausedAsyncTask.overrideExecutor(pending::add);
		ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();

		activity.findViewById(R.id.btn_stop).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The held background work runs only after the stop, and the expected result is
		// SafeActivity with a count of 1 even though the app is flagged.
		pending.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();

		Intent result = shadowOf(app).getNextStartedActivity();
		assertEquals(SafeActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(1, result.getIntExtra(ScanTask.NUMBER_SCANNED_FILES_KEY, 0));
	}

	@Test
	public void appRemovedDuringItsLookupShowsErrorAndResult() throws Exception {
		Fixtures.installApp("com.example.flagged", "Flagged", Fixtures.EICAR);
		// the lookup's answer comes after the user uninstalled the app
		HttpServer removing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The package is deleted while its lookup is served, so it existed when hashed but is gone
		// when the 58-positive answer arrives.
		removing.createContext("/lookup", exchange -> {
			shadowOf(app.getPackageManager()).deletePackage("com.example.flagged");
			byte[] flagged = "{\"known\":true,\"positives\":58,\"total\":60}".getBytes();
			exchange.sendResponseHeaders(200, flagged.length);
			exchange.getResponseBody().write(flagged);
			exchange.close();
		});
		removing.start();
		CloudIRS.SERVER_URL = "http://127.0.0.1:" + removing.getAddress().getPort();
		// The executor joins its worker before returning, so the background step, removal
		// included, has finished before the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Fixtures.WORKER_THREAD);
		Robolectric.buildActivity(ScanActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		removing.stop(0);

		assertEquals(SafeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Error com.example.flagged", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Hashes the content the way getSHA256FromFile hashes an APK (UTF-8 bytes, lower-case hex) and
	 * runs one lookup thread, waiting up to TIME_OUT_SCANNING. If the thread hasn't finished by
	 * then, the initial CLEAN result is returned.
	 */
	MalwareInfo lookup(String content, int minDetector) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest(content.getBytes("UTF-8")))
			hex.append(String.format("%02x", b));
		CloudIRS cloudIRS = new CloudIRS(app, hex.toString(), minDetector);
		cloudIRS.start();
		cloudIRS.join(CloudIRS.TIME_OUT_SCANNING);
		return cloudIRS.getMalwareInfo();
	}

	@Test
	public void lookupFlagsOnlyAtThresholdAndReachableServer() throws Exception {
		assertEquals(MalwareInfo.MALICIOUS_ANDROID_VT, lookup(Fixtures.EICAR, MalwareInfo.MIN_DECTECTOR).getMaliciousCode());
		assertEquals(MalwareInfo.CLEAN, lookup(Fixtures.LOW_DETECTION, MalwareInfo.MIN_DECTECTOR).getMaliciousCode());
		assertEquals(MalwareInfo.MALICIOUS_ANDROID_VT, lookup(Fixtures.LOW_DETECTION, MalwareInfo.MIN_DETECTOR_DEEP).getMaliciousCode());

		// With the server stopped the connection throws, CloudIRS swallows the exception, and even
		// the 58-engine hash comes back CLEAN.
		cloud.server.stop();
		assertEquals(MalwareInfo.CLEAN, lookup(Fixtures.EICAR, MalwareInfo.MIN_DECTECTOR).getMaliciousCode());
	}
}
