/*
 * Checks the two screens a scan ends on. VirusDetectedActivity lists the shared malware list,
 * starts an uninstall for each entry on CLEAN ALL, drops rows for packages that are gone on
 * resume, and switches to SafeActivity once none remain. SafeActivity shows the scanned count,
 * hides it for the SHOW_SAFE_ACTIVITY marker, and on OK either closes or offers a share dialog.
 */
package com.ixralin.antivirus360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

	Application app = RuntimeEnvironment.getApplication();

	/** leaves the malware list as a scan does for an installed app */
	void detected(String packageName, String label) throws Exception {
		// The app is installed so that it exists when the screen checks which packages remain; the
		// entry then gets both its name and its package.
		Fixtures.installApp(packageName, label, Fixtures.EICAR);
		MalwareInfo info = new MalwareInfo(MalwareInfo.MALICIOUS_ANDROID_VT);
		info.setApplicationName(label);
		info.setPackageName(packageName);
		((CToolsApplication) app).getMalwareListInfo().add(info);
	}

	String rowName(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.row_app_name)).getText().toString();
	}

	@Test
	public void cleanAllUninstallsEachAppUntilSafeScreen() throws Exception {
		detected("com.example.one", "One");
		detected("com.example.two", "Two");
		ActivityController<VirusDetectedActivity> controller = Robolectric.buildActivity(
				VirusDetectedActivity.class, new Intent(app, VirusDetectedActivity.class)
						.putExtra(ScanTask.NUMBER_SCANNED_FILES_KEY, 5)).setup();
		VirusDetectedActivity activity = controller.get();
		// The scanned count comes from the extra (5) and the virus count from the list's size (2).
		assertEquals("Scanned 5 apps , 2 virus found",
				((TextView) activity.findViewById(R.id.textViewDetected)).getText().toString());
		ListView list = activity.findViewById(R.id.listview_viruses);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("One", rowName(list, 0));
		assertEquals("Two", rowName(list, 1));

		activity.findViewById(R.id.btn_CLEANALL).performClick();
		Set<String> uninstalled = new HashSet<>();
		// One uninstall intent per entry; they are collected in a set because their order isn't
		// asserted.
		for (int i = 0; i < 2; i++) {
			Intent uninstall = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
			uninstalled.add(uninstall.getData().toString());
		}
		assertEquals(Set.of("package:com.example.one", "package:com.example.two"), uninstalled);

		shadowOf(app.getPackageManager()).deletePackage("com.example.one");
		// Pausing and resuming makes the screen recheck the list against installed packages; with
		// one deleted, one row remains.
		controller.pause().resume();
		ListAdapter adapter = list.getAdapter();
		assertEquals(1, adapter.getCount());
		assertEquals("Two", rowName(list, 0));

		shadowOf(app.getPackageManager()).deletePackage("com.example.two");
		// With both deleted the list is empty, so the screen starts SafeActivity with
		// SHOW_SAFE_ACTIVITY as its count and finishes itself.
		controller.pause().resume();
		Intent safe = shadowOf(app).getNextStartedActivity();
		assertEquals(SafeActivity.class.getName(), safe.getComponent().getClassName());
		assertEquals(ScanTask.SHOW_SAFE_ACTIVITY, safe.getIntExtra(ScanTask.NUMBER_SCANNED_FILES_KEY, 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void quitClosesVirusScreen() throws Exception {
		detected("com.example.one", "One");
		VirusDetectedActivity activity = Robolectric.buildActivity(VirusDetectedActivity.class).setup().get();
		activity.findViewById(R.id.btn_QUIT).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void safeScreenShowsCountAndOkClosesOrOffersToShare() {
		boolean closed = false, shared = false;
		// OK's outcome varies between launches, so the screen is rebuilt up to 60 times until both
		// closing and the share dialog have occurred; the final assert fails if either never did.
		for (int i = 0; i < 60 && !(closed && shared); i++) {
			SafeActivity activity = Robolectric.buildActivity(SafeActivity.class,
					new Intent(app, SafeActivity.class).putExtra(ScanTask.NUMBER_SCANNED_FILES_KEY, 7)).setup().get();
			assertEquals("Scanned 7 apps. No virus found",
					((TextView) activity.findViewById(R.id.textViewScanned)).getText().toString());
			activity.findViewById(R.id.btn_OK).performClick();
			if (activity.isFinishing()) {
				closed = true;
				continue;
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs what the dialog's click posted to the main looper before the started chooser is
			// read.
			ShadowLooper.idleMainLooper();
			Intent chooser = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The chooser carries the share intent in EXTRA_INTENT; its text is the store page
			// link built from the package name.
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(),
					share.getStringExtra(Intent.EXTRA_TEXT));
			shared = true;
		}
		assertTrue(closed && shared);

		SafeActivity hidden = Robolectric.buildActivity(SafeActivity.class, new Intent(app, SafeActivity.class)
				.putExtra(ScanTask.NUMBER_SCANNED_FILES_KEY, ScanTask.SHOW_SAFE_ACTIVITY)).setup().get();
		// For the marker value the count text is hidden instead of shown.
		assertEquals(View.INVISIBLE, hidden.findViewById(R.id.textViewScanned).getVisibility());
	}
}
