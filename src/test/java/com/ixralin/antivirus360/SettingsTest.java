/*
 * Checks the settings and premium screens against the shared premium preferences file. Switching
 * language saves the code, relaunches settings in that language and returns home, and the choice
 * is applied again when the application starts anew. Premium-only boxes open the premium screen
 * until bought, and the premium buttons set their flags only when the store reports a purchase.
 */
package com.ixralin.antivirus360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.TextView;

import com.ixralin.antivirus360.util.IabHelper;
import com.ixralin.antivirus360.util.IabResult;
import com.ixralin.antivirus360.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences pref = app.getSharedPreferences(AdvancedFeaturesActivity.PREMIUM_PREFERENCES,
			Context.MODE_PRIVATE);

	String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void languageSwitchRelaunchesSettingsInItAndSurvivesRestart() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("Version 1.0", text(settings, R.id.text_verion));
		assertEquals("Current language: English", text(settings, R.id.text_current));

		settings.findViewById(R.id.layout_change_language).performClick();
		// Item 1 saves "fr", the second entry of SUPPORTED_LANGUAGE_CODE.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("fr", pref.getString(SettingsActivity.CURRENT_LANGUAGE, null));
		assertTrue(settings.isFinishing());
		// Two intents are queued, settings relaunched first and then home; they are taken off in
		// that order.
		Intent relaunched = shadowOf(app).getNextStartedActivity();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Masks the flags so that other flags on the intent don't affect the check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		SettingsActivity french = Robolectric.buildActivity(SettingsActivity.class, relaunched).setup().get();
		assertEquals("Langue actuelle : Français", text(french, R.id.text_current));

		// a new start of the app, on a device in English
		Resources resources = app.getResources();
		// Puts the resources back into English, as on a fresh start on an English device, so
		// French text afterwards can only come from onCreate applying the saved "fr" again.
		Configuration config = new Configuration(resources.getConfiguration());
		config.locale = Locale.ENGLISH;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		app.onCreate();
		Activity restartedHome = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Analyser", text(restartedHome, R.id.btn_scan));
	}

	@Test
	public void lockedBoxOpensPremiumScreenAndSavesNothing() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		android.widget.CheckBox box = settings.findViewById(R.id.checkbox_auto_protection);
		// Without a purchase the click is undone: the box stays unchecked, no key is written, and
		// the premium screen opens instead.
		box.performClick();
		assertFalse(box.isChecked());
		assertFalse(pref.contains(SettingsActivity.ENABLE_AUTO_PROTECTION));
		assertEquals(AdvancedFeaturesActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void boughtBoxSavesChoice() {
		// Buying ad removal alone unlocks the ads box; isDisableAdsActivated also accepts the
		// all-features flag.
		pref.edit().putBoolean(AdvancedFeaturesActivity.IS_DISABLE_ADS_ACTIVED, true).commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Runs the messages the screen queued while starting, before the click.
		shadowOf(Looper.getMainLooper()).idle();
		settings.findViewById(R.id.checkbox_disable_ads).performClick();
		assertTrue(pref.getBoolean(SettingsActivity.DISABLE_ADS, false));
		assertTrue(CloudIRS.isDisableAdsEnable(app));
		assertTrue(((android.widget.CheckBox) settings.findViewById(R.id.checkbox_disable_ads)).isChecked());
	}

	@Test
	public void premiumScreenEndsUnpaid() {
		AdvancedFeaturesActivity premium = Robolectric.buildActivity(AdvancedFeaturesActivity.class).setup().get();
		// Each of the three buttons is clicked with the screen's own billing helper; afterwards no
		// flag may be set, and each button must stay enabled and not read ACTIVATED.
		for (int id : new int[] { R.id.button_active_all, R.id.button_deep_scan, R.id.button_remove_ads }) {
			premium.findViewById(id).performClick();
			assertFalse(text(premium, id).equals("ACTIVATED"));
			assertTrue(premium.findViewById(id).isEnabled());
		}
		assertFalse(pref.getBoolean(AdvancedFeaturesActivity.IS_ALL_FEATURES_ACTIVED, false));
		assertFalse(pref.getBoolean(AdvancedFeaturesActivity.IS_DEEP_SCAN_ACTIVED, false));
		assertFalse(pref.getBoolean(AdvancedFeaturesActivity.IS_DISABLE_ADS_ACTIVED, false));
		assertFalse(pref.getBoolean(SettingsActivity.ENABLE_AUTO_PROTECTION, false));
	}

	@Test
	public void purchaseMadeToSucceedSetsFlagsAndShowsActivated() {
		AdvancedFeaturesActivity premium = Robolectric.buildActivity(AdvancedFeaturesActivity.class).setup().get();
		// test code alone makes the store answer paid
		premium.mHelper = new IabHelper(premium, CloudIRS.Base64API) {
			@Override
			public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
					OnIabPurchaseFinishedListener listener, String extraData) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "paid"),
						new Purchase(sku, extraData));
			}
		};
		premium.findViewById(R.id.button_deep_scan).performClick();
		assertTrue(pref.getBoolean(AdvancedFeaturesActivity.IS_DEEP_SCAN_ACTIVED, false));
		// Buying deep scan also turns on auto protection, and only its own button reads ACTIVATED
		// and is disabled; the all-features button stays enabled.
		assertTrue(pref.getBoolean(SettingsActivity.ENABLE_AUTO_PROTECTION, false));
		assertEquals("ACTIVATED", text(premium, R.id.button_deep_scan));
		assertFalse(premium.findViewById(R.id.button_deep_scan).isEnabled());
		assertTrue(premium.findViewById(R.id.button_active_all).isEnabled());
	}
}
