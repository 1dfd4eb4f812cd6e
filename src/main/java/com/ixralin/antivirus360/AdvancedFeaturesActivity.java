package com.ixralin.antivirus360;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ixralin.antivirus360.util.IabHelper;
import com.ixralin.antivirus360.util.IabResult;
import com.ixralin.antivirus360.util.Inventory;
import com.ixralin.antivirus360.util.Purchase;
import com.gc.materialdesign.views.ButtonRectangle;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Advanced features Activity
 */
public class AdvancedFeaturesActivity extends Activity {

	// Does the user have the corresponding subscriptions?
	boolean mSubscribedToInfiniteAllFeatures = false;
	boolean mSubscribedToInfiniteDeepScan = false;
	boolean mSubscribedToInfiniteDisableAds = false;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// SKUs for our subscription products
	public static String SKU_INFINITE_ALL_FEATURES = "all_features";
	public static String SKU_INFINITE_DEEP_SCAN = "deep_scan";
	public static String SKU_INFINITE_REMOVE_ADS = "remove_ads";
	
	public static final String PREMIUM_PREFERENCES = "PREMIUM_PREFERENCES";
	public static final String IS_ALL_FEATURES_ACTIVED = "IS_ALL_FEATURES_ACTIVED";
	public static final String IS_DEEP_SCAN_ACTIVED = "IS_DEEP_SCAN_ACTIVED";
	public static final String IS_DISABLE_ADS_ACTIVED = "IS_DISABLE_ADS_ACTIVED";

	// The helper object
	IabHelper mHelper;
	
	// Buttons that are disabled once the corresponding feature is activated
	ButtonRectangle active_all_features;
	ButtonRectangle active_deep_scan;
	ButtonRectangle active_remove_ads;
	
	public void updateUi() {

		
		SharedPreferences pref1 = getApplicationContext()
				.getSharedPreferences(PREMIUM_PREFERENCES, 0);
		boolean isAllFeaturesActived = pref1
				.getBoolean(IS_ALL_FEATURES_ACTIVED, false);
		
		if(isAllFeaturesActived){
			active_all_features.setEnabled(!isAllFeaturesActived);
			active_all_features.setText(getText(R.string.ACTIVATED).toString());
			active_deep_scan.setEnabled(!isAllFeaturesActived);
			active_deep_scan.setText(getText(R.string.ACTIVATED).toString());
			active_remove_ads.setEnabled(!isAllFeaturesActived);
			active_remove_ads.setText(getText(R.string.ACTIVATED).toString());
		}
		
		boolean isDeepScansActived = pref1
				.getBoolean(IS_DEEP_SCAN_ACTIVED, false);
			if(isDeepScansActived){
				active_deep_scan.setEnabled(!isDeepScansActived);
				active_deep_scan.setText(getText(R.string.ACTIVATED).toString());
			}
			
			boolean isDisableAdsActived = pref1
				.getBoolean(IS_DISABLE_ADS_ACTIVED, false);		
			if(isDisableAdsActived)	{
				active_remove_ads.setEnabled(!isDisableAdsActived);
				active_remove_ads.setText(getText(R.string.ACTIVATED).toString());
			}
			
			if(isDisableAdsActived == true && isDeepScansActived == true){
				active_all_features.setEnabled(!isDisableAdsActived || !isDeepScansActived);
				active_all_features.setText(getText(R.string.ACTIVATED).toString());
				active_deep_scan.setEnabled(!isDisableAdsActived || !isDeepScansActived);
				active_deep_scan.setText(getText(R.string.ACTIVATED).toString());
				active_remove_ads.setEnabled(!isDisableAdsActived || !isDeepScansActived);
				active_remove_ads.setText(getText(R.string.ACTIVATED).toString());
			}
			
			
		
	}
	
			
	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				return;
			}

			// Do we have the all features subscription?
			Purchase infiniteAllFeaturesPurchase = inventory
					.getPurchase(SKU_INFINITE_ALL_FEATURES);
			mSubscribedToInfiniteAllFeatures = (infiniteAllFeaturesPurchase != null && verifyDeveloperPayload(infiniteAllFeaturesPurchase));

			SharedPreferences pref = getApplicationContext()
					.getSharedPreferences(PREMIUM_PREFERENCES, 0);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(IS_ALL_FEATURES_ACTIVED,
					mSubscribedToInfiniteAllFeatures);
			editor.commit();

			// Do we have the deep scan subscription?
			Purchase infiniteDeepScanPurchase = inventory
					.getPurchase(SKU_INFINITE_DEEP_SCAN);
			mSubscribedToInfiniteDeepScan = (infiniteDeepScanPurchase != null && verifyDeveloperPayload(infiniteDeepScanPurchase));

			editor.putBoolean(IS_DEEP_SCAN_ACTIVED,
					mSubscribedToInfiniteDeepScan);
			editor.commit();

			// Do we have the remove ads subscription?
			Purchase infiniteDisableAdsPurchase = inventory
					.getPurchase(SKU_INFINITE_REMOVE_ADS);
			mSubscribedToInfiniteDisableAds = (infiniteDisableAdsPurchase != null && verifyDeveloperPayload(infiniteDisableAdsPurchase));

			editor.putBoolean(IS_DISABLE_ADS_ACTIVED,
					mSubscribedToInfiniteDisableAds);
			editor.commit();
			
			

			updateUi();

		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				Log.d(getPackageName(), "Error purchasing: " + result);
				return;
			}

			
			if (purchase.getSku().equals(SKU_INFINITE_ALL_FEATURES)) {
				mSubscribedToInfiniteAllFeatures = true;
				SharedPreferences pref = getApplicationContext()
						.getSharedPreferences(PREMIUM_PREFERENCES, 0);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(IS_ALL_FEATURES_ACTIVED,
						mSubscribedToInfiniteAllFeatures);
				editor.commit();
				
				editor.putBoolean("ENABLE_AUTO_PROTECTION",
						mSubscribedToInfiniteAllFeatures);
				editor.commit();
				editor.putBoolean("ENABLE_DEEP_SCAN",
						mSubscribedToInfiniteAllFeatures);
				editor.commit();
				editor.putBoolean("DISABLE_ADS", mSubscribedToInfiniteAllFeatures);
				editor.commit();
				
			} else if (purchase.getSku().equals(SKU_INFINITE_DEEP_SCAN)) {
				mSubscribedToInfiniteDeepScan = true;
				SharedPreferences pref = getApplicationContext()
						.getSharedPreferences(PREMIUM_PREFERENCES, 0);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(IS_DEEP_SCAN_ACTIVED,
						mSubscribedToInfiniteDeepScan);
				editor.commit();
				
				editor.putBoolean("ENABLE_AUTO_PROTECTION",
						mSubscribedToInfiniteDeepScan);
				editor.commit();
				
				editor.putBoolean("ENABLE_DEEP_SCAN",
						mSubscribedToInfiniteDeepScan);
				editor.commit();
			} else if (purchase.getSku().equals(SKU_INFINITE_REMOVE_ADS)) {
				mSubscribedToInfiniteDisableAds = true;
				SharedPreferences pref = getApplicationContext()
						.getSharedPreferences(PREMIUM_PREFERENCES, 0);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(IS_DISABLE_ADS_ACTIVED,
						mSubscribedToInfiniteDisableAds);
				editor.commit();
				
				editor.putBoolean("DISABLE_ADS", mSubscribedToInfiniteDisableAds);
				editor.commit();
			}
			
			updateUi();

		}
	};

	void complain(String message) {
		Log.e(getPackageName(), "**** Error: " + message);

	}

	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		return true;
	}

	// User clicked the "Activate all features" button.
	public void onInfiniteAllFeaturesButtonClicked(View arg0) {
		
		sendEvent(R.string.eventActivateAll,R.string.eventActivateAll,R.string.eventActivateAll);
		
		// launch the subscription purchase UI flow.
		if (mHelper != null) {
			if (!mHelper.subscriptionsSupported()) {
				complain("Subscriptions not supported on your device yet. Sorry!");
				return;
			}

			String payload = "";

			Log.d(getPackageName(),
					"Launching purchase flow for infinite gas subscription.");
			mHelper.launchPurchaseFlow(this, SKU_INFINITE_ALL_FEATURES,
					"subs", RC_REQUEST,
					mPurchaseFinishedListener, payload);
		}

	}
	public void onInfiniteDeepScanButtonClicked(View arg0) {
		
		sendEvent(R.string.eventActivateDeepScan,R.string.eventActivateDeepScan,R.string.eventActivateDeepScan);
		
		// launch the subscription purchase UI flow.
		if (mHelper != null) {
			if (!mHelper.subscriptionsSupported()) {
				complain("Subscriptions not supported on your device yet. Sorry!");
				return;
			}

			String payload = "";

			Log.d(getPackageName(),
					"Launching purchase flow for infinite gas subscription.");
			mHelper.launchPurchaseFlow(this, SKU_INFINITE_DEEP_SCAN,
					"subs", RC_REQUEST,
					mPurchaseFinishedListener, payload);
		}

	}
	
	public void onInfiniteDisableAdsButtonClicked(View arg0) {
		
		sendEvent(R.string.eventDisableAds,R.string.eventDisableAds,R.string.eventDisableAds);
		
		// launch the subscription purchase UI flow.
		if (mHelper != null) {
			if (!mHelper.subscriptionsSupported()) {
				complain("Subscriptions not supported on your device yet. Sorry!");
				return;
			}

			String payload = "";

			Log.d(getPackageName(),
					"Launching purchase flow for infinite gas subscription.");
			mHelper.launchPurchaseFlow(this, SKU_INFINITE_REMOVE_ADS,
					"subs", RC_REQUEST,
					mPurchaseFinishedListener, payload);
		}

	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_features);
		//Get button resource
		active_all_features = (ButtonRectangle) findViewById(R.id.button_active_all);
		active_deep_scan = (ButtonRectangle) findViewById(R.id.button_deep_scan);
		active_remove_ads = (ButtonRectangle) findViewById(R.id.button_remove_ads);
		
		

		// Log for using Google Analytics
		sendScreenView(getText(R.string.AdvancedFeaturesActivity).toString());

		

		// Set up the billing helper with the app's public key
		mHelper = new IabHelper(this, CloudIRS.Base64API);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(getPackageName(), "Problem setting up In-app Billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.

				mHelper.queryInventoryAsync(mQueryFinishedListener);

			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(getPackageName(), "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if(mHelper != null) {
			// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				Log.d(getPackageName(), "onActivityResult handled by IABUtil.");
			}
		}
	}
	private void sendScreenView(String path) {
		try {
			// Get tracker.
			Tracker t = ((CToolsApplication) getApplication())
					.getTracker(CToolsApplication.TrackerName.APP_TRACKER);
			// Set screen name.
			t.setScreenName(path);
			// Send a screen view.
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception ex) {

		}
	}

	// Send your event.
	@SuppressWarnings("deprecation")
	private void sendEvent(int category,int action, int label) {
		// Get tracker.
		Tracker t = ((CToolsApplication) getApplication())
				.getTracker(CToolsApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
				.setCategory(getString(category))
				.setAction(getString(action))
		.setLabel(getString(label))
		.build());
	}

	
	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;

	}

}
