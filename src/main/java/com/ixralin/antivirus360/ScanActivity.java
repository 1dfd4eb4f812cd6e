/*
 * Runs a scan of installed apps and shows its progress. onCreate loads a banner and a MobileCore
 * stickee unless the CloudIRS checks turn ads off. It then starts either ScanTaskAutoProtect or
 * ScanTask, chosen by the AUTOPROTECT extra, and hands the task the progress views to update. The
 * tasks and this screen share the static isDone flags: the stop dialog sets them, ScanTask checks
 * its own flag in its loop, and onResume and onStop finish the activity once either flag is set.
 * When ScanTask completes, it opens the result screen in a new task itself.
 */
package com.ixralin.antivirus360;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ironsource.mobilcore.MobileCore;

public class ScanActivity extends Activity {

	TextView textViewScanning;
	TextView textViewPercent;
	Button buttonStop;
	ScanTask scanTask;
	ImageView imageCircle;
	ImageView imageAppIcon;
	RotateAnimation rAnim;
	ScanTaskAutoProtect scanTaskAuto;
	ProgressBar progressbar;
	AdView mAdView;
	/**
	 * Set only from the intent; it selects the task type and suppresses the stickee for auto
	 * scans.
	 */
	boolean isAuto = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);

		MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION,
				MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNITS.STICKEEZ);

		// ------- ADS --------
		mAdView = (AdView) findViewById(R.id.adView);
		if (CloudIRS.isDisableAdsActivated(getApplicationContext())) {
			if (!CloudIRS.isDisableAdsEnable(getApplicationContext())) {
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			}
		} else {
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
		// --------------------------
		sendScreenView(getText(R.string.ScanActivity).toString());

		imageCircle = (ImageView) findViewById(R.id.imageViewCircle);
		imageAppIcon = (ImageView) findViewById(R.id.imageViewAppIcon);

		textViewScanning = (TextView) findViewById(R.id.textViewScanning);
		textViewPercent = (TextView) findViewById(R.id.textViewPercent);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		buttonStop = (Button) findViewById(R.id.btn_stop);

		Bundle extras = getIntent().getExtras();

		isAuto = false;
		if (extras != null) {
			// getInt returns 0 if the key is absent, so only an explicit AUTOPROTECT_ID switches
			// to auto mode.
			int isAutoProtect = extras
					.getInt(PackageObserver.AUTOPROTECT);
			if (isAutoProtect == PackageObserver.AUTOPROTECT_ID)
				isAuto = true;
		}

		if (isAuto) {
			// Both tasks receive the application context, which ScanTask also uses to start the
			// result activity with FLAG_ACTIVITY_NEW_TASK.
			scanTaskAuto = new ScanTaskAutoProtect(this.getApplicationContext(), 
					progressbar, imageCircle,
					imageAppIcon, textViewScanning, textViewPercent);
			scanTaskAuto.execute();
		} else {
			scanTask = new ScanTask(this.getApplicationContext(), progressbar,
					imageCircle, imageAppIcon, textViewScanning, textViewPercent);
			scanTask.execute();
		}
		buttonStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						ScanActivity.this);
				// set title
				alertDialogBuilder.setTitle(R.string.app_name);
				// set dialog message
				alertDialogBuilder
						.setMessage(R.string.stop_scanning)
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										try {
											// Both flags are set because either task type may be
											// running; ScanTask returns its count at the next
											// package once its flag is true, and its onPostExecute
											// then opens the result screen.
											ScanTask.isDone = true;
											ScanTaskAutoProtect.isDone = true;
											dialog.dismiss();
										} catch (Exception ex) {
										}
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

			}
		});

		// The stickee is shown only for manual scans and follows the same ad gating as the banner;
		// onResume repeats this check.
		if (!isAuto){
			if (CloudIRS.isDisableAdsActivated(getApplicationContext())) {
            if (!CloudIRS.isDisableAdsEnable(getApplicationContext())) {
	            if(MobileCore.isStickeeReady())
	                MobileCore.showStickee(this);
	            }
	        } else{
	        	if(MobileCore.isStickeeReady())
	        		MobileCore.showStickee(this);
	        }
		}
	} // end onCreate()

	@Override
	protected void onResume() {
		super.onResume();
		// isDone stays true after a scan ends, since ScanTask clears it only in its constructor,
		// so returning here after the result screen closes this one.
		if (ScanTask.isDone || ScanTaskAutoProtect.isDone)
			finish();

		if (!isAuto) {
			if (CloudIRS.isDisableAdsActivated(getApplicationContext())) {
				if (!CloudIRS.isDisableAdsEnable(getApplicationContext())) {
					if(MobileCore.isStickeeReady())
		                MobileCore.showStickee(this);
				}
			} else{
				if(MobileCore.isStickeeReady())
	                MobileCore.showStickee(this);
			}
		}
		// ------- ADS --------
		if (mAdView != null)
			mAdView.resume();
		// ----------------------
	}

	/** Finishes the activity once a scan is done. */
	@Override
	protected void onStop() {
		super.onStop();
		// Also checked here because the result activity started by ScanTask covers this screen, so
		// onStop can be the first callback after completion.
		if (ScanTask.isDone || ScanTaskAutoProtect.isDone)
			finish();
	}

	@Override
	protected void onDestroy() {
		// ------- ADS --------
		if (mAdView != null)
			mAdView.destroy();
		// ----------------------
		super.onDestroy();
	} // end onDestroy()

   /*
    * Analytics
    */
    private void sendScreenView(String screen){
    	// The cast and the tracker calls share one try, so any analytics failure is ignored and
    	// the scan screen carries on.
    	try{
	      Tracker t = ((CToolsApplication) getApplication()).getTracker(CToolsApplication.TrackerName.APP_TRACKER);
	      t.setScreenName(screen);
		  t.send(new HitBuilders.AppViewBuilder().build());
    	}catch(Exception ex){}
   }

} // end class
