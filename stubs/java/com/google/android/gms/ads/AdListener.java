// Stand-in for the Google Mobile Ads listener: no ad is ever shown, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
