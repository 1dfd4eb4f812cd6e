/*
 * Drives the path of a newly installed package. The package-added broadcast reaches
 * PackageObserver, which starts ScanActivity in front when the auto protection setting is off, or
 * starts AutoProtectService when it is on; the service's scan ends in one notification. Each test
 * installs apps whose APK content the cloud server's data either flags or doesn't know, and the
 * Cloud rule points CloudIRS at a local server. The helpers must run in order: installed, then
 * startService, then posted, which polls until a notification appears or the lookup timeout
 * passes.
 */
package com.ixralin.antivirus360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoProtectTest {

	Application app = RuntimeEnvironment.getApplication();
	@Rule
	public Fixtures.Cloud cloud = new Fixtures.Cloud();

	/** the system's broadcast for a new package, delivered to the receiver its filter resolves to */
	void installed(String packageName, String label, String apkContent, boolean autoProtection)
			throws Exception {
		// Saved before the broadcast because PackageObserver reads the setting while handling it
		// to choose between the service and the activity.
		app.getSharedPreferences(AdvancedFeaturesActivity.PREMIUM_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putBoolean(SettingsActivity.ENABLE_AUTO_PROTECTION, autoProtection).commit();
		Fixtures.installApp(packageName, label, apkContent);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		// Confirms that the manifest's intent filter routes ACTION_PACKAGE_ADDED to
		// PackageObserver; setClass then delivers the broadcast to it explicitly.
		assertEquals(PackageObserver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name);
		app.sendBroadcast(added.setClass(app, PackageObserver.class));
		// Runs the receiver's onReceive, which waits on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	/** starts the service PackageObserver started */
	void startService() {
		// Takes the intent PackageObserver passed to startService and runs the service's create
		// and start command with it, with flags 0 and startId 1.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AutoProtectService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(AutoProtectService.class, service).create().startCommand(0, 1);
	}

	/** the notifications posted once the service's scan has ended */
	List<Notification> posted() throws InterruptedException {
		// Polls every 50 ms for up to TIME_OUT_SCANNING (10000 ms, at most 200 sleeps). It returns
		// as soon as any notification is posted, or returns whatever is there when time runs out.
		for (int waited = 0; notifications().isEmpty() && waited < CloudIRS.TIME_OUT_SCANNING; waited += 50)
			Thread.sleep(50);
		return notifications();
	}

	List<Notification> runService() throws InterruptedException {
		startService();
		return posted();
	}

	@Test
	public void settingOffScansNewAppInFront() throws Exception {
		installed("com.example.flagged", "Flagged", Fixtures.EICAR, false);
		Intent scan = shadowOf(app).getNextStartedActivity();
		assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals(PackageObserver.AUTOPROTECT_ID, scan.getIntExtra(PackageObserver.AUTOPROTECT, 0));

		// Runs AsyncTask background work inline on the calling thread, so one idle of the main
		// looper carries the scan through to the result screen.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildActivity(ScanActivity.class, scan).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Intent result = shadowOf(app).getNextStartedActivity();
		assertEquals(VirusDetectedActivity.class.getName(), result.getComponent().getClassName());
		// In auto protection mode the test expects the single queued package to be the whole scan,
		// so the count is 1.
		assertEquals(1, result.getIntExtra(ScanTask.NUMBER_SCANNED_FILES_KEY, 0));
		List<MalwareInfo> malware = ((CToolsApplication) app).getMalwareListInfo();
		assertEquals(1, malware.size());
		assertEquals("com.example.flagged", malware.get(0).getPackageName());
	}

	@Test
	public void settingOffAppRemovedBeforeScanShowsErrorAndResult() throws Exception {
		installed("com.example.gone", "Gone", "an app the cloud does not know", false);
		// The package is removed after it was queued, so getSHA256FromFile can't read it; the scan
		// must still reach a result screen and show a toast with the package name.
		shadowOf(app.getPackageManager()).deletePackage("com.example.gone");
		// Background work runs on its own looper-less thread, as on a device, rather than inline
		// on the main thread.
		ShadowPausedAsyncTask.overrideExecutor(Fixtures.WORKER_THREAD);
		Robolectric.buildActivity(ScanActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SafeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Error com.example.gone", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingOnNotifiesVirusThatOpensVirusScreen() throws Exception {
		installed("com.example.flagged", "Flagged", Fixtures.EICAR, true);
		List<Notification> posted = runService();
		assertEquals(1, posted.size());
		assertEquals("Virus Detected(Auto Protection)",
				posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// getSavedIntent reads the intent wrapped in the notification's PendingIntent, so the tap
		// target is checked without sending it.
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(VirusDetectedActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("com.example.flagged",
				((CToolsApplication) app).getMalwareListInfo().get(0).getPackageName());
	}

	@Test
	public void settingOnNotifiesCleanAppIsSafe() throws Exception {
		installed("com.example.clean", "Clean App", "an app the cloud does not know", true);
		List<Notification> posted = runService();
		assertEquals(1, posted.size());
		assertEquals("Clean App(Auto Protection)",
				posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("This app is safe",
				posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void settingOnScanRunsOffTheMainThread() throws Exception {
		// A bound socket that never accepts or answers: the lookup's connection waits for a reply
		// until the socket closes or the read timeout passes, which keeps the scan pending.
		try (ServerSocket silent = new ServerSocket(0)) {
			CloudIRS.SERVER_URL = "http://127.0.0.1:" + silent.getLocalPort();
			installed("com.example.clean", "Clean App", "an app the cloud does not know", true);
			startService();
			// back while the lookup still waits for an answer
			assertTrue(notifications().isEmpty());
		}
		// Closing the socket ends the pending lookup with an exception, which leaves the app
		// CLEAN, so the service still posts its one notification.
		assertEquals(1, posted().size());
	}

	@Test
	public void settingOnSkipsAppRemovedSinceQueued() throws Exception {
		installed("com.example.clean", "Clean App", "an app the cloud does not know", true);
		installed("com.example.gone", "Gone", "an app the cloud does not know", true);
		// Both packages are pushed on the stack, but com.example.gone is deleted before the
		// service runs; only the clean app's notification is expected.
		shadowOf(app.getPackageManager()).deletePackage("com.example.gone");

		List<Notification> posted = runService();
		assertEquals(1, posted.size());
		assertEquals("Clean App(Auto Protection)",
				posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}
}
