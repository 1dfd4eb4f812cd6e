/*
 * Lists detections held in CToolsApplication's malware list and lets the user remove them.
 * onCreate takes the list and the scanned count sent by ScanTaskAutoProtect and builds the summary
 * line. It closes at once when the list is empty. Each onResume keeps only entries whose app is
 * still installed or whose file still exists. When none remain, it opens SafeActivity with
 * ScanTaskAutoProtect.SHOW_SAFE_ACTIVITY as the count and finishes. cleanAll starts an uninstall
 * for app entries and deletes the file for the rest.
 */
package com.ixralin.antivirus360;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;

public class VirusDetectedActivity extends Activity {

	TextView textViewDetected;
	ListView listViewMalwareList;
	Button buttonCleanAll, buttonQuit;
	/**
	 * Starts as the application's own list; the first onResume replaces it with a filtered copy,
	 * and from then on the two lists are separate.
	 */
	ArrayList<MalwareInfo> malwareInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_virusdetected);
		sendScreenView(getText(R.string.VirusDetectedActivity).toString());
		textViewDetected = (TextView) findViewById(R.id.textViewDetected);
		listViewMalwareList = (ListView) findViewById(R.id.listview_viruses);
		buttonCleanAll = (Button) findViewById(R.id.btn_CLEANALL);
		buttonQuit = (Button) findViewById(R.id.btn_QUIT);

		Bundle extras = getIntent().getExtras();
		int numberOfScannedFiles = 0;
		CToolsApplication cToolsApplication = (CToolsApplication) getApplicationContext();
		malwareInfos = cToolsApplication.getMalwareListInfo();

		// With no detections there is nothing to show, so the screen closes before any views are
		// filled.
		if (malwareInfos == null || malwareInfos.size() == 0)
			finish();
		else {

			// When the extra is missing, the count stays 0.
			if (extras != null) {
				numberOfScannedFiles = extras
						.getInt(ScanTaskAutoProtect.NUMBER_SCANNED_FILES_KEY);
			}

			// All four branches build the same text, for example a count of 12 and 2 detections
			// gives the scanned string, " 12 ", the app string, " , 2 " and the virus-found
			// string.
			if (numberOfScannedFiles > 1) {
				if (malwareInfos.size() > 1)
					textViewDetected.setText(getResources().getText(
							R.string.scanned)
							+ " "
							+ numberOfScannedFiles
							+ " "
							+ getResources().getText(R.string.app)
							+ " , "
							+ malwareInfos.size()
							+ " "
							+ getResources().getText(R.string.virus_found));
				else
					textViewDetected.setText(getResources().getText(
							R.string.scanned)
							+ " "
							+ numberOfScannedFiles
							+ " "
							+ getResources().getText(R.string.app)
							+ " , "
							+ malwareInfos.size()
							+ " "
							+ getResources().getText(R.string.virus_found));
			} else {
				if (malwareInfos.size() > 1)
					textViewDetected.setText(getResources().getText(
							R.string.scanned)
							+ " "
							+ numberOfScannedFiles
							+ " "
							+ getResources().getText(R.string.app)
							+ " , "
							+ malwareInfos.size()
							+ " "
							+ getResources().getText(R.string.virus_found));
				else
					textViewDetected.setText(getResources().getText(
							R.string.scanned)
							+ " "
							+ numberOfScannedFiles
							+ " "
							+ getResources().getText(R.string.app)
							+ " , "
							+ malwareInfos.size()
							+ " "
							+ getResources().getText(R.string.virus_found));
			}

			buttonQuit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

	}

	private void sendScreenView(String screenName) {
		try {
			// Get tracker.
			Tracker t = ((CToolsApplication) getApplication())
					.getTracker(CToolsApplication.TrackerName.APP_TRACKER);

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
			
		// Filters the current field, so each resume drops entries removed since the previous one,
		// such as apps the user uninstalled from the prompt.
		malwareInfos = reloadMalwareInfos();		
		
		// Null means the filtering itself failed, and the screen closes without a replacement.
		if(malwareInfos == null ) {
			finish();
			return;
		}
		
		if(malwareInfos.size() == 0) {
			Intent i = new Intent(getApplicationContext(), SafeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Sends the marker value instead of a real count, so SafeActivity can tell that it was
			// reached after cleaning.
			i.putExtra(ScanTaskAutoProtect.NUMBER_SCANNED_FILES_KEY, ScanTaskAutoProtect.SHOW_SAFE_ACTIVITY);
			startActivity(i);
			finish();
		}

		MalwareInfoAdapter malwareInfoAdapter = new MalwareInfoAdapter(
				getApplicationContext(), malwareInfos);
		listViewMalwareList.setAdapter(malwareInfoAdapter);
	}
	
	
	/**
	 * Entries with MALICIOUS_ANDROID_VT are checked as installed packages; any other code is
	 * treated as a file path. Any exception gives null instead of a partial list.
	 */
	private ArrayList<MalwareInfo> reloadMalwareInfos() {
		try {
			ArrayList<MalwareInfo> mList = new ArrayList<MalwareInfo>();
			for (MalwareInfo item : malwareInfos) {
				if (item.getMaliciousCode() == MalwareInfo.MALICIOUS_ANDROID_VT) {
					if (isAppExist(item.getPackageName()))
						mList.add(item);
				} else {
					if (isFileExist(item.getFileName()))
						mList.add(item);
				}

			}
			return mList;
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Acts on the list left by the latest onResume. App entries only open the system uninstall
	 * prompt, so they disappear only after the user confirms and the screen resumes.
	 */
	public void cleanAll(View v) {
		for (MalwareInfo item : malwareInfos) {
			if (item.getMaliciousCode() == MalwareInfo.MALICIOUS_ANDROID_VT)
				uninstallApp(item.getPackageName());
			else
				deleteFileOnStorage(item.getFileName());
		}
	}

	/**
	 * getPackageInfo throws when the package is not installed, so reaching the next line means it
	 * exists.
	 */
	private boolean isAppExist(String packageName) {
		boolean isExist = false;
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			isExist = true;
		} catch (Exception e) {

		}
		return isExist;
	}

	/**
	 * A null path throws inside the try and counts as missing.
	 */
	private boolean isFileExist(String path) {
		boolean isExist = false;
		try {
			File file = new File(path);
			isExist = file.exists();

		} catch (Exception e) {
		}
		return isExist;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void uninstallApp(String packageName) {
		try {
			Uri packageURI = Uri.parse("package:" + packageName);
			Intent uninstallIntent;
			// ACTION_UNINSTALL_PACKAGE needs API 14; older systems get ACTION_DELETE with the same
			// package URI.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE,
						packageURI);
			else
				uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
			startActivity(uninstallIntent);
		} catch (Exception e) {

		}
	}

	@SuppressLint("NewApi")
	private void deleteFileOnStorage(String path) {
		try {
			File file = new File(path);
			// Only regular files are deleted; directories and missing paths are left alone.
			if (file.isFile() && file.exists()) {
				boolean isSuccess = file.delete();
				if (!isSuccess)

					// retry after making the file writable
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						file.setWritable(true);
						file.delete();
					}
			}
		} catch (Exception e) {
		}

	}
}
