// Stand-in for the mobileCore ad service: no ad is ever ready; each call is logged.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public class MobileCore {

	public enum LOG_TYPE {
		PRODUCTION
	}

	public enum AD_UNITS {
		INTERSTITIAL, STICKEEZ
	}

	/**
	 * Loads no ads, unlike the real service, so both ready checks always return false.
	 */
	public static void init(Activity activity, String devHash, LOG_TYPE logType,
			AD_UNITS... adUnits) {
		Log.i("MobileCore", "init (stand-in, no ads)");
	}

	public static boolean isStickeeReady() {
		return false;
	}

	public static void showStickee(Activity activity) {
		Log.i("MobileCore", "stickee asked (stand-in, nothing to show)");
	}

	public static boolean isInterstitialReady() {
		return false;
	}

	public static void showInterstitial(Activity activity, CallbackResponse callback) {
		Log.i("MobileCore", "interstitial asked (stand-in, nothing to show)");
	}
}
