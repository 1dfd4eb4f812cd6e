/*
 * Shows the no-malware result after a scan and decides what happens when the user leaves the
 * screen. onCreate initialises MobileCore and prepares an AdMob interstitial unless the CloudIRS
 * checks turn ads off. It then logs a screen view and fills the result text from the count that
 * ScanTask puts in the intent. Pressing OK picks one of four outcomes at random: a share prompt,
 * or a path through the MobileCore and AdMob interstitials that finishes the activity, either at
 * once or from an ad callback. The interstitial field may stay null, and on click it is read only
 * in the branch where it was created.
 */
package com.ixralin.antivirus360;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

import java.util.Random;

/*
 * This class is responsible to show result after scaning ...
 */
public class SafeActivity extends Activity {

	TextView textviewScanned;
	Button buttonOK;
	/**
	 * Null unless the ad setup in onCreate ran; after each close a new request is loaded into this
	 * same instance.
	 */
	InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe);

		MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH",
				MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL,
				MobileCore.AD_UNITS.STICKEEZ);

		// ----- Init Google Full-Screen Ads -------
		if (CloudIRS.isDisableAdsActivated(getApplicationContext())) {
			// An interstitial is prepared when isDisableAdsActivated is true and
			// isDisableAdsEnable is false, or when isDisableAdsActivated is false (else branch);
			// in the remaining case the field stays null.
			if (!CloudIRS.isDisableAdsEnable(getApplicationContext())) {
				mInterstitialAd = new InterstitialAd(this);
				// Set the adUnitId (defined in values/strings.xml)
				mInterstitialAd.setAdUnitId(getText(
						R.string.full_ads_ad_unit_id).toString());

				// Start loading the ad now so that it will be ready for the
				// interstitial
				// as soon as the app is ready to show it.
				requestNewInterstitial();
				// Closing the ad loads a fresh one and finishes the activity, which is how the OK
				// path that shows the AdMob interstitial ends this screen.
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						requestNewInterstitial();
						SafeActivity.this.finish();
					}
				});
			}
		} else { // ads
			// Same setup as above, used when isDisableAdsActivated is false.
			mInterstitialAd = new InterstitialAd(this);
			// Set the adUnitId (defined in values/strings.xml)
			mInterstitialAd.setAdUnitId(getText(R.string.full_ads_ad_unit_id)
					.toString());

			// Start loading the ad now so that it will be ready for the
			// interstitial
			// as soon as the app is ready to show it.
			requestNewInterstitial();
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					requestNewInterstitial();
					SafeActivity.this.finish();
				}
			});

		}
		// --------------------------------------

		sendScreenView(getText(R.string.SafeActivity).toString());

		textviewScanned = (TextView) findViewById(R.id.textViewScanned);
		buttonOK = (Button) findViewById(R.id.btn_OK);
		// Bundle.getInt returns 0 for a missing key, so a missing bundle and a missing count both
		// leave 0.
		Bundle extras = getIntent().getExtras();
		int numberScannedFiles = 0;
		// read the number of scanned apps if a bundle has been passed
		if (extras != null) {
			numberScannedFiles = extras
					.getInt(ScanTask.NUMBER_SCANNED_FILES_KEY);
		}
		// set scanned view
		if (numberScannedFiles > 1) {
			textviewScanned.setText(getResources().getText(R.string.scanned)
					+ " " + numberScannedFiles + " "
					+ getResources().getText(R.string.app) + "."
					+ getResources().getText(R.string.no_virus_found));
		} else if(numberScannedFiles == ScanTask.SHOW_SAFE_ACTIVITY){
			textviewScanned.setVisibility(View.INVISIBLE);
		} else{
			// Counts of 0 and 1 land here and get the same sentence as larger counts.
			textviewScanned.setText(getResources().getText(R.string.scanned)
					+ " " + numberScannedFiles + " "
					+ getResources().getText(R.string.app) + "."
					+ getResources().getText(R.string.no_virus_found));
		}

		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// randomise popup
				int randomAds = new Random().nextInt(4);

				// nextInt(4) gives 0 to 3: 0, one chance in four, opens the share prompt and
				// leaves the activity open, while 1 to 3 go to the ad paths below.
				if (randomAds == 0) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							SafeActivity.this);
					// set title
					alertDialogBuilder.setTitle(R.string.app_name);
					// set dialog message
					alertDialogBuilder
							.setMessage(R.string.share_app_recomended)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Any failure building or launching the chooser is
											// swallowed; the dialog is already dismissed, so the
											// user simply stays on this screen.
											try {
												dialog.dismiss();
												Intent sharingIntent = new Intent(
														Intent.ACTION_SEND);
												sharingIntent
														.setType("text/plain");
												// The shared text is the store listing built from
												// this app's own package name.
												String shareBody = "http://play.google.com/store/apps/details?id="
														+ getPackageName();
												sharingIntent
														.putExtra(
																android.content.Intent.EXTRA_SUBJECT,
																"Best Antivirus For Android");
												sharingIntent
														.putExtra(
																android.content.Intent.EXTRA_TEXT,
																shareBody);
												startActivity(Intent
														.createChooser(
																sharingIntent,
																"Share via"));
											} catch (Exception ex) {
											}
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					// show it
					alertDialog.show();

				} else if (CloudIRS
						.isDisableAdsActivated(getApplicationContext())) {
					// With ads on, 1 shows the MobileCore interstitial, while 2 and 3 prefer the
					// loaded AdMob interstitial and fall back to MobileCore; each path finishes
					// the activity at once or from the ad's callback.
					if (!CloudIRS
							.isDisableAdsEnable(getApplicationContext())) {
						// ads
						if (randomAds == 1) {
							if (MobileCore.isInterstitialReady()) {
								MobileCore.showInterstitial(SafeActivity.this,
										new CallbackResponse() {

											@Override
											public void onConfirmation(
													TYPE type) {
												SafeActivity.this.finish();
											}
										});
							} else {
								SafeActivity.this.finish();
							}
						} else {
							if (mInterstitialAd.isLoaded()) {
								// Finishing is left to the onAdClosed listener set in onCreate.
								mInterstitialAd.show();
							} else {
								if (MobileCore.isInterstitialReady()) {
									MobileCore.showInterstitial(
											SafeActivity.this,
											new CallbackResponse() {

												@Override
												public void onConfirmation(
														TYPE type) {
													SafeActivity.this.finish();
												}
											});
								} else {
									SafeActivity.this.finish();
								}
							}
						}
					} else {
						// Ads turned off: the activity is left without showing anything.
						SafeActivity.this.finish();
					}
				} else {
					// When isDisableAdsActivated is false, the values 1 to 3 all try only the
					// MobileCore interstitial here.
					if (MobileCore.isInterstitialReady()) {
						MobileCore.showInterstitial(SafeActivity.this,
								new CallbackResponse() {

									@Override
									public void onConfirmation(TYPE type) {
										SafeActivity.this.finish();
									}
								});
					} else {
						SafeActivity.this.finish();
					}
				}
			}
		});
	}

	/**
	 * Loads into the single mInterstitialAd, so it may only be called once that field is set; both
	 * onCreate and onAdClosed call it after creation.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	/*
	 * Analytics
	 */
	private void sendScreenView(String screen) {
		// The cast to CToolsApplication and the tracker calls share one try, so any failure just
		// skips the screen-view hit.
		try {
			Tracker t = ((CToolsApplication) getApplication())
					.getTracker(CToolsApplication.TrackerName.APP_TRACKER);
			t.setScreenName(screen);
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception ex) {
		}
	}
}
