package com.ixralin.antivirus360;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the cloud server how many engines flag a hash: GET SERVER_URL + "/lookup?sha256=" + hash,
 * answered by {"known":true,"positives":N,"total":M} or {"known":false}.
 */
public class CloudIRS extends Thread {

	/** the cloud server; the README starts its stand-in on this port */
	public static String SERVER_URL = "http://127.0.0.1:8360";
	/** how long a scan waits for one lookup, in ms */
	public static final long TIME_OUT_SCANNING = 10000;
	/** the billing public key handed to IabHelper */
	public static final String Base64API = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	String sha256;
	int minDetector;
	volatile MalwareInfo malwareInfo = new MalwareInfo(MalwareInfo.CLEAN);

	public CloudIRS(Context context, String sha256, int minDetector) {
		this.sha256 = sha256;
		this.minDetector = minDetector;
	}

	@Override
	public void run() {
		if (sha256 == null)
			return;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					SERVER_URL + "/lookup?sha256=" + sha256).openConnection();
			connection.setConnectTimeout((int) TIME_OUT_SCANNING);
			connection.setReadTimeout((int) TIME_OUT_SCANNING);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1)
				body.write(buffer, 0, read);
			in.close();
			connection.disconnect();
			JSONObject answer = new JSONObject(body.toString("UTF-8"));
			if (answer.optBoolean("known") && answer.getInt("positives") >= minDetector)
				malwareInfo = new MalwareInfo(MalwareInfo.MALICIOUS_ANDROID_VT);
		} catch (Exception e) {
			// an unreachable server leaves the hash CLEAN
		}
	}

	/** never null: CLEAN until the lookup has flagged the hash */
	public MalwareInfo getMalwareInfo() {
		return malwareInfo;
	}

	/** ad removal was bought */
	public static boolean isDisableAdsActivated(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				AdvancedFeaturesActivity.PREMIUM_PREFERENCES, Context.MODE_PRIVATE);
		return pref.getBoolean(AdvancedFeaturesActivity.IS_DISABLE_ADS_ACTIVED, false)
				|| pref.getBoolean(AdvancedFeaturesActivity.IS_ALL_FEATURES_ACTIVED, false);
	}

	/** the DISABLE_ADS setting is on */
	public static boolean isDisableAdsEnable(Context context) {
		return context.getSharedPreferences(AdvancedFeaturesActivity.PREMIUM_PREFERENCES,
				Context.MODE_PRIVATE).getBoolean(SettingsActivity.DISABLE_ADS, false);
	}
}
