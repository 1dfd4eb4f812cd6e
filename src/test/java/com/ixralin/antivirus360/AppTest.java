/*
 * Checks that the manifest's launcher entry opens MainActivity, and that the home screen's scan
 * and settings buttons start ScanActivity and SettingsActivity.
 */
package com.ixralin.antivirus360;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void launcherStartsHomeScreenWhoseButtonsOpenScanAndSettings() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());

		Activity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		home.findViewById(R.id.btn_scan).performClick();
		// getNextStartedActivity takes started intents off a queue in order, so each click is
		// checked against the intent it produced.
		assertEquals(ScanActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btn_settings).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
