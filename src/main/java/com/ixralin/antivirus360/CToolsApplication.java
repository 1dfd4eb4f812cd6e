/*
 * Holds the app-wide state that screens and the install receiver share: the malware list a scan
 * fills, the stack of newly installed package names waiting for auto protection, and one analytics
 * tracker per tracker name. Its static helpers keep the chosen language code in the premium
 * preferences file. In onCreate they apply the saved code to the default locale and to the
 * resources' configuration, so texts load in that language even on a device set to another.
 */
package com.ixralin.antivirus360;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

public class CToolsApplication extends Application {

	/** labels of the languages the app ships, in the order of SUPPORTED_LANGUAGE_CODE */
	public static final String[] SUPPORTED_LANGUAGE = { "English", "Français" };
	/**
	 * Indexed in step with SUPPORTED_LANGUAGE, so position 1 pairs "Français" with "fr".
	 */
	public static final String[] SUPPORTED_LANGUAGE_CODE = { "en", "fr" };

	public enum TrackerName {
		APP_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	/** apps the last scan found malicious */
	ArrayList<MalwareInfo> malwareListInfo = new ArrayList<MalwareInfo>();
	/** newly installed packages waiting for auto protection */
	Stack<String> applicationStackInfo = new Stack<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		setCurrentLanguage(this);
	}

	public ArrayList<MalwareInfo> getMalwareListInfo() {
		return malwareListInfo;
	}

	public Stack<String> getApplicationStackInfo() {
		return applicationStackInfo;
	}

	/**
	 * Synchronized so two callers can't both find the key missing and each create a tracker. The
	 * first call for a name creates its tracker, and later calls return that same instance.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId))
			mTrackers.put(trackerId, new Tracker());
		return mTrackers.get(trackerId);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(
				AdvancedFeaturesActivity.PREMIUM_PREFERENCES, MODE_PRIVATE);
	}

	public static void changeLanguage(Context context, String languageCode) {
		getPreferences(context).edit()
				.putString(SettingsActivity.CURRENT_LANGUAGE, languageCode).commit();
	}

	/** applies the saved language to the resources; null when none is saved */
	public static Configuration setCurrentLanguage(Context context) {
		String languageCode = getCurrentLanguage(context);
		// With no saved choice, the device's own locale stays in force and the caller gets null.
		if (languageCode == null)
			return null;
		Locale locale = new Locale(languageCode);
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		// Works on a copy of the current configuration, so only the locale changes and every other
		// field keeps its value.
		Configuration config = new Configuration(resources.getConfiguration());
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		return config;
	}

	public static String getCurrentLanguage(Context context) {
		return getPreferences(context).getString(SettingsActivity.CURRENT_LANGUAGE, null);
	}

	public static String getLanguageFromLocale(Context context) {
		return context.getResources().getConfiguration().locale.getDisplayLanguage();
	}
}
