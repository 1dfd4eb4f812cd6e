/*
 * Static scan helpers: one turns an installed package's APK file into the lower-case hex SHA-256
 * that CloudIRS looks up, and one checks for a connected network.
 */
package com.ixralin.antivirus360;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class ScanUtils {

	/** SHA-256, lower-case hex, of the package's APK file; null when it can't be read */
	public static String getSHA256FromFile(String packageName, Context context) {
		try {
			String path = context.getPackageManager().getApplicationInfo(
					packageName, 0).sourceDir;
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			InputStream in = new FileInputStream(path);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1)
					digest.update(buffer, 0, read);
			} finally {
				in.close();
			}
			StringBuilder hex = new StringBuilder();
			// Each byte becomes two hex digits with a leading zero, so byte 0x0a gives "0a" and a
			// 32-byte digest gives 64 characters.
			for (byte b : digest.digest())
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isInternetOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when no network is active, and also when the active one isn't connected.
		return info != null && info.isConnected();
	}
}
