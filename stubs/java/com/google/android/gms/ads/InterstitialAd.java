// Stand-in for the Google Mobile Ads full-screen ad: never loaded; each request is logged.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest adRequest) {
		Log.i("InterstitialAd", "ad requested for " + adUnitId + " (stand-in, nothing loaded)");
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		Log.i("InterstitialAd", "show asked (stand-in, nothing to show)");
	}
}
