// Stand-in for the Google Analytics tracker: sends nothing, logs every hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	String screenName;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i("Tracker", "hit on screen " + screenName + ": " + hit);
	}
}
