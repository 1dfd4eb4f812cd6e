/*
 * Settings screen that shows the app version and current language, lets the user change the
 * language, opens the store page and toggles three options. The options are stored in the
 * "PREMIUM_PREFERENCES" shared preferences. Each checkbox is gated by unlock flags in the same
 * preferences. If no matching flag is set, the listener forces the box off and opens
 * AdvancedFeaturesActivity instead of saving. onResume reloads the language label and each
 * checkbox from those preferences, so the screen shows stored values whenever it returns to the
 * front. Analytics calls go through the application's tracker.
 */
package com.ixralin.antivirus360;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.CheckBox;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SettingsActivity extends Activity {

	/**
	 * Preference key for the auto-protection toggle in PREMIUM_PREFERENCES.
	 */
	public static final String ENABLE_AUTO_PROTECTION = "ENABLE_AUTO_PROTECTION";
	/**
	 * Preference key for the deep-scan toggle.
	 */
	public static final String ENABLE_DEEP_SCAN = "ENABLE_DEEP_SCAN";
	/**
	 * Preference key for the ads toggle.
	 */
	public static final String DISABLE_ADS = "DISABLE_ADS";
	public static final String CURRENT_LANGUAGE = 	"CURRENT_LANGUAGE";
	
	
	RelativeLayout layoutChangeLanguage, layoutRateUs;
	TextView textViewVersion, textViewCurrentLanguage;
	com.gc.materialdesign.views.CheckBox checkBoxEnableAutoProtection,
			checkBoxEnableDeepScan, checkBoxDiableAds;
	SharedPreferences pref;
	/**
	 * Turns three string resource ids into the category, action and label of one analytics event.
	 */
	private void sendEvent(int category, int action, int label) {
		Tracker tracker = ((CToolsApplication) getApplication())
				.getTracker(CToolsApplication.TrackerName.APP_TRACKER);
		// Build and send an Event.
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(getString(category)).setAction(getString(action))
				.setLabel(getString(label)).build());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// pref
		pref = getApplicationContext().getSharedPreferences(
				"PREMIUM_PREFERENCES", MODE_PRIVATE);
		
		// UI		
		checkBoxEnableAutoProtection = (com.gc.materialdesign.views.CheckBox) findViewById(R.id.checkbox_auto_protection);
		checkBoxEnableDeepScan = (com.gc.materialdesign.views.CheckBox) findViewById(R.id.checkbox_deep_scan);
		checkBoxDiableAds = (com.gc.materialdesign.views.CheckBox) findViewById(R.id.checkbox_disable_ads);	
		textViewVersion = (TextView) findViewById(R.id.text_verion);
		textViewCurrentLanguage = (TextView) findViewById(R.id.text_current);
		layoutChangeLanguage = (RelativeLayout) findViewById(R.id.layout_change_language);
		layoutRateUs = (RelativeLayout) findViewById(R.id.layout_rate_app);
		
		// Screen name comes from a string resource, so it follows the chosen language.
		sendScreenView(getText(R.string.SettingsActivity).toString());
		
		// If the package lookup fails, the exception is swallowed and the version text keeps its
		// layout default.
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String version = info.versionName;
			textViewVersion.setText(getText(R.string.Version) + version);
		} catch (Exception e) {
			
		}
		

		layoutChangeLanguage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
				builder.setTitle(getText(R.string.Language));
				// The dialog shows SUPPORTED_LANGUAGE and the tapped index selects from
				// SUPPORTED_LANGUAGE_CODE, so the two arrays must list languages in the same
				// order.
				builder.setItems(CToolsApplication.SUPPORTED_LANGUAGE, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						CToolsApplication.changeLanguage(getApplicationContext(), CToolsApplication.SUPPORTED_LANGUAGE_CODE[which]);
						Configuration conf = CToolsApplication.setCurrentLanguage(getApplicationContext());
						// Only when the new configuration is returned does the screen stack get
						// rebuilt, so the already created screens pick up the new language.
						if(conf!=null ){
							Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
							// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
							// MainActivity in the task, so the old-language screens stacked on it
							// go away.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							
							// Called after MainActivity is started, so a fresh Settings screen
							// ends up on top, rebuilt in the new language.
							restartActivity();
						}
						
					}});
				builder.show();
			}
			
		});
		
		layoutRateUs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same resource id is used for category, action and label of this event.
				sendEvent(R.string.eventRateUs,
						R.string.eventRateUs, R.string.eventRateUs);
				
			   Uri uri = Uri.parse("market://details?id=" + getPackageName());
			   Intent goToMarket= new Intent(Intent.ACTION_VIEW, uri);
			      // Tries the store app's URI scheme first. If no installed app handles it,
			      // ActivityNotFoundException leads to opening the web store page for the same
			      // package id.
			      try {
			          startActivity(goToMarket);
			      } catch (ActivityNotFoundException e) {
			          startActivity(new Intent(Intent.ACTION_VIEW,
			                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
			      }
			}
		});
		
		checkBoxEnableAutoProtection.setOncheckListener(
				new com.gc.materialdesign.views.CheckBox.OnCheckListener(){
				    @Override
				    public void onCheck(boolean check) {
				    	// Both flags are read again on every tap, so an unlock saved elsewhere
				    	// takes effect without reopening this screen.
				    	boolean isAllFeaturesActived = pref.getBoolean(
								"IS_ALL_FEATURES_ACTIVED", false);
						boolean isDeepScanActived = pref.getBoolean(
								"IS_DEEP_SCAN_ACTIVED", false);
						
						// Auto protection is unlocked by either the all-features flag or the
						// deep-scan flag, the same pair that gates the deep-scan box.
						if(isAllFeaturesActived || isDeepScanActived) {
							SharedPreferences.Editor editor = pref.edit();
					    	editor.putBoolean(ENABLE_AUTO_PROTECTION, check);
					    	// commit writes synchronously, so the value is stored before the
					    	// upgrade screen or onResume can read it.
					    	editor.commit();
					    	
					    	checkBoxEnableAutoProtection.setChecked(check);
				    	} else {
				    		// The box is unchecked again and nothing is saved, so a locked option
				    		// can never be stored as on.
				    		checkBoxEnableAutoProtection.setChecked(false);
				    		// show upgrade screen
				    		Intent i = new Intent(getApplicationContext(), AdvancedFeaturesActivity.class);
							
							startActivity(i);
				    	}
				    	 
				    }
			});
		
		
		
		checkBoxEnableDeepScan.setOncheckListener(
				new com.gc.materialdesign.views.CheckBox.OnCheckListener(){
				    @Override
				    public void onCheck(boolean check) {
				    	boolean isAllFeaturesActived = pref.getBoolean(
								"IS_ALL_FEATURES_ACTIVED", false);
						boolean isDeepScanActived = pref.getBoolean(
								"IS_DEEP_SCAN_ACTIVED", false);
						
						// Same gate as auto protection: the all-features flag or the deep-scan
						// flag.
						if(isAllFeaturesActived || isDeepScanActived) {
							SharedPreferences.Editor editor = pref.edit();
							editor.putBoolean(ENABLE_DEEP_SCAN, check);
					    	editor.commit();
					    	
					    	checkBoxEnableDeepScan.setChecked(check);
				    	} else {
				    		checkBoxEnableDeepScan.setChecked(false);
				    		// show upgrade screen
				    		Intent i = new Intent(getApplicationContext(), AdvancedFeaturesActivity.class);
							
							startActivity(i);
				    	}
				    	 
				    }
			});
		
		checkBoxDiableAds.setOncheckListener(
				new com.gc.materialdesign.views.CheckBox.OnCheckListener(){
				    @Override
				    public void onCheck(boolean check) {
				    	boolean isAllFeaturesActived = pref.getBoolean(
								"IS_ALL_FEATURES_ACTIVED", false);
						boolean isDisableAdsActived = pref.getBoolean(
								"IS_DISABLE_ADS_ACTIVED", false);
						
						// The ads toggle has its own unlock flag, checked alongside the
						// all-features flag.
						if(isAllFeaturesActived || isDisableAdsActived) {
							SharedPreferences.Editor editor = pref.edit();
							editor.putBoolean(DISABLE_ADS, check);
					    	editor.commit();
					    	
					    	checkBoxDiableAds.setChecked(check);
				    	} else {
				    		checkBoxDiableAds.setChecked(false);
				    		// show upgrade screen
				    		Intent i = new Intent(getApplicationContext(), AdvancedFeaturesActivity.class);
							
							startActivity(i);
				    	}
				    	 
				    }
			});
		
		
		
		
		
	}
	/**
	 * Relaunches this screen with its original intent, extras included. finish comes first so the
	 * old instance is not left underneath.
	 */
	private void restartActivity(){
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}
	/**
	 * Any tracker failure is swallowed so that analytics cannot break opening the screen.
	 */
	private void sendScreenView(String screenName){
		 try{
			// Get tracker.
		      Tracker t = ((CToolsApplication) getApplication()).getTracker(
		          CToolsApplication.TrackerName.APP_TRACKER);

		      // Set screen name.
		      t.setScreenName(screenName);

		      // Send a screen view.
		      t.send(new HitBuilders.AppViewBuilder().build());
		 } catch (Exception e) {
			
		 }
	}
	@Override
	protected void onResume() {
    	super.onResume();
    	String selectedLanguage = CToolsApplication.getCurrentLanguage(getApplicationContext());
    	
    	// Stays -1 when the stored code matches none of the supported codes; the match ignores
    	// case.
    	int currentLanguageIndex = -1;
    	for(int i=0; i< CToolsApplication.SUPPORTED_LANGUAGE_CODE.length; i++){
    		if(CToolsApplication.SUPPORTED_LANGUAGE_CODE[i].equalsIgnoreCase(selectedLanguage)){
    			currentLanguageIndex = i;
    			break;	
    		}
    	}   	
    	
    	if(currentLanguageIndex >= 0) {
    		textViewCurrentLanguage.setText(getText(R.string.Current) + CToolsApplication.SUPPORTED_LANGUAGE[currentLanguageIndex]);
    	} else {
    		// For an unlisted code, the label falls back to the language derived from the device
    		// locale.
    		textViewCurrentLanguage.setText(getText(R.string.Current) + CToolsApplication.getLanguageFromLocale(getApplicationContext()));
    	}
    	
    	

		boolean isAllFeaturesActived = pref.getBoolean(
				"IS_ALL_FEATURES_ACTIVED", false);
		boolean isDeepScanActived = pref.getBoolean(
				"IS_DEEP_SCAN_ACTIVED", false);
		boolean isDisableAds = pref.getBoolean("IS_DISABLE_ADS_ACTIVED",
				false);
		// Stored toggle values are captured as finals so the posted runnables below can use them.
		final boolean enableAutoProtection = pref.getBoolean(ENABLE_AUTO_PROTECTION, false);
		final boolean enableDeepScan = pref.getBoolean(ENABLE_DEEP_SCAN, false);
		final boolean disableAds = pref.getBoolean(DISABLE_ADS, false);
				
		// enalbe auto protection
		if (!isAllFeaturesActived && !isDeepScanActived) {
			checkBoxEnableAutoProtection.setChecked(false);			
		} else {
			
			// The post queues the update on the view's message queue, so the box is set after
			// onResume returns rather than during it.
			checkBoxEnableAutoProtection.post(new Runnable() {
				
				@Override
				public void run() {
					checkBoxEnableAutoProtection.setChecked(enableAutoProtection);
				}
			});
			
		}
		
		// enalbe deep scan
		if (!isAllFeaturesActived && !isDeepScanActived) {
			checkBoxEnableDeepScan.setChecked(false);			
		} else {
			
			checkBoxEnableDeepScan.post(new Runnable() {
				
				@Override
				public void run() {
					checkBoxEnableDeepScan.setChecked(enableDeepScan);
				}
			});
			
		}
		
		// enalbe disable ads
		if (!isAllFeaturesActived && !isDisableAds) {
			checkBoxDiableAds.setChecked(false);			
		} else {
			
			checkBoxDiableAds.post(new Runnable() {
				
				@Override
				public void run() {
					checkBoxDiableAds.setChecked(disableAds);
				}
			});
			
		}
		
		
		
	}

}
