package com.ixralin.antivirus360;

import static org.junit.Assert.assertEquals;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoProtectTest {

	Application app = RuntimeEnvironment.getApplication();
	@Rule
	public Fixtures.Cloud cloud = new Fixtures.Cloud();

	/** the system's broadcast for a new package, delivered to the receiver its filter resolves to */
	void installed(String packageName, String label, String apkContent, boolean autoProtection)
			throws Exception {
		app.getSharedPreferences(AdvancedFeaturesActivity.PREMIUM_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putBoolean(SettingsActivity.ENABLE_AUTO_PROTECTION, autoProtection).commit();
		Fixtures.installApp(packageName, label, apkContent);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		assertEquals(PackageObserver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name);
		app.sendBroadcast(added.setClass(app, PackageObserver.class));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** runs the service PackageObserver started; the notifications it posted */
	List<Notification> runService() {
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AutoProtectService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(AutoProtectService.class, service).create().startCommand(0, 1);
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	@Test
	public void settingOffScansNewAppInFront() throws Exception {
		installed("com.example.flagged", "Flagged", Fixtures.EICAR, false);
		Intent scan = shadowOf(app).getNextStartedActivity();
		assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals(PackageObserver.AUTOPROTECT_ID, scan.getIntExtra(PackageObserver.AUTOPROTECT, 0));

		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildActivity(ScanActivity.class, scan).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Intent result = shadowOf(app).getNextStartedActivity();
		assertEquals(VirusDetectedActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(1, result.getIntExtra(ScanTask.NUMBER_SCANNED_FILES_KEY, 0));
		List<MalwareInfo> malware = ((CToolsApplication) app).getMalwareListInfo();
		assertEquals(1, malware.size());
		assertEquals("com.example.flagged", malware.get(0).getPackageName());
	}

	@Test
	public void settingOnNotifiesVirusThatOpensVirusScreen() throws Exception {
		installed("com.example.flagged", "Flagged", Fixtures.EICAR, true);
		List<Notification> posted = runService();
		assertEquals(1, posted.size());
		assertEquals("Virus Detected(Auto Protection)",
				posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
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
}
