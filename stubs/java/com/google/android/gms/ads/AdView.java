// Stand-in for the Google Mobile Ads banner view: no ad is ever loaded; each request is logged.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		Log.i("AdView", "banner ad requested (stand-in, nothing loaded)");
	}

	public void resume() {
	}

	public void destroy() {
	}
}
