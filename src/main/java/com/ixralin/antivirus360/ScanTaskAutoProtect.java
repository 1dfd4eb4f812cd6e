/*
 * Scans the installed packages on a background thread, shows progress, and then opens either a
 * detection screen or a safe screen. The constructor clears the malware list held by
 * CToolsApplication. doInBackground then pops package names off the application's package stack
 * and hashes each non-system app. It sends the hash to a CloudIRS worker thread and adds every
 * non-clean result to that list. onProgressUpdate shows the current app's name, icon and
 * percentage. onPostExecute stops the spinner and picks the next screen by whether the list is
 * empty.
 */
package com.ixralin.antivirus360;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Takes no input and publishes pairs of package name and percent text. It returns how many
 * packages were taken off the stack, or null when there was nothing to scan.
 */
public class ScanTaskAutoProtect extends AsyncTask<Void, String, Integer> {

	/**
	 * VirusDetectedActivity passes this as the scanned-count extra when it hands over to
	 * SafeActivity after every listed detection has gone.
	 */
	public static final int SHOW_SAFE_ACTIVITY = -1;
	
	public final static String MALWARE_LIST_KEY = "malware_list_key";

	/**
	 * Intent extra key for the number of packages counted by this task; VirusDetectedActivity
	 * reads it.
	 */
	public final static String NUMBER_SCANNED_FILES_KEY = "number_scanned_files";

	/**
	 * Label length beyond which onProgressUpdate shortens an app name.
	 */
	public static int MAX_NAME_LENGHT = 15;
	public static int MAX_APP_NAME = 20;
	/**
	 * Static, so it is shared by every instance: the constructor sets it false and onPostExecute
	 * sets it true. While it is true, the scan loop returns at its next step.
	 */
	public static boolean isDone = false;
	Context context;
	TextView textViewScanning, textViewPercent;
	ProgressBar progressBar;
	ImageView circle;
	ImageView appIcon;
	RotateAnimation rAnim;
	/**
	 * Counts every package popped, system apps and this app included, not only the ones that were
	 * hashed.
	 */
	int numberOfScannedFile;

	/***
	 * Constructor new scantask object
	 * 
	 * @param context
	 * @param progressBar
	 * @param circle
	 * @param appIcon
	 * @param textViewScanning
	 * @param textViewPercent
	 */
	public ScanTaskAutoProtect(Context context, ProgressBar progressBar,
			ImageView circle, ImageView appIcon, TextView textViewScanning,
			TextView textViewPercent) {
		this.context = context;
		this.progressBar = progressBar;
		this.circle = circle;
		this.appIcon = appIcon;
		this.textViewScanning = textViewScanning;
		this.textViewPercent = textViewPercent;
		// Clears the shared result list first, so onPostExecute sees only detections from this
		// run.
		CToolsApplication cToolsApplication = (CToolsApplication) context
				.getApplicationContext();
		cToolsApplication.getMalwareListInfo().clear();	
		isDone = false;
		numberOfScannedFile = 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// init ui
		textViewScanning.setText("Initializing...");
		progressBar.setProgress(0);
		textViewPercent.setText("");

		// img anim
		rAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rAnim.setRepeatMode(Animation.RESTART);
		rAnim.setDuration(1000);
		rAnim.setRepeatCount(Animation.INFINITE);
		circle.startAnimation(rAnim);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Integer doInBackground(Void... params) {

		try {
			PackageManager pm = context.getPackageManager();
			CToolsApplication cToolsApplication = (CToolsApplication) context
					.getApplicationContext();
			// This stack belongs to the application and is emptied by pop, so a second scan finds
			// it empty unless something refills it.
			Stack<String> packageNameList = cToolsApplication
					.getApplicationStackInfo();

			// Returns null instead of 0; onPostExecute turns null into 1.
			if (packageNameList == null || packageNameList.size() == 0) {
				return null;
			}

			// The size is captured before popping because the stack shrinks each round, and the
			// percentage must use the starting total.
			int size = packageNameList.size();
			while (!packageNameList.isEmpty()) {
				numberOfScannedFile++;
				if (isDone) 
					return numberOfScannedFile;
				String packageName = packageNameList.pop();
				PackageInfo info = pm.getPackageInfo(packageName, 0);
				// Integer division truncates: on the 3rd of 8 packages, 3 * 100 / 8 gives "37".
				// The last package always gives "100".
				String percent = "" + numberOfScannedFile * 100 / size;

				// update ui
				publishProgress(packageName, percent);

				// scan only not system app
				if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
						&& !packageName.equals(context.getPackageName())) {

					// get sha256 of installed app
					String sha256 = ScanUtils.getSHA256FromFile(packageName,
							context);
					// Runs the lookup on its own thread and waits at most TIME_OUT_SCANNING
					// milliseconds. Once join returns, getMalwareInfo is read whether or not the
					// thread has finished.
					CloudIRS cloud = new CloudIRS(context, sha256,
							MalwareInfo.MIN_DECTECTOR);
					try {
						cloud.start();
						cloud.join(CloudIRS.TIME_OUT_SCANNING);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupted wait skips this package without recording any result.
						continue;
					}

					MalwareInfo malwareInfo = cloud.getMalwareInfo();

					// Any code other than CLEAN is a detection. It gets the app's label, icon and
					// package name so the detection screen can show it and uninstall it.
					if (malwareInfo.getMaliciousCode() != MalwareInfo.CLEAN) {
						ApplicationInfo app = pm.getApplicationInfo(
								packageName, 0);
						String appName = (String) pm.getApplicationLabel(app)
								+ "";
						malwareInfo.setApplicationName(appName);
						Drawable icon = pm.getApplicationIcon(app);
						malwareInfo.setAppIcon(icon);
						malwareInfo.setPackageName(packageName);
						cToolsApplication.getMalwareListInfo().add(malwareInfo);
					}
				}
			}

			return numberOfScannedFile;

		} catch (final Exception e) {
			// a toast needs the main thread's looper
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, "Error " + e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			});
			return numberOfScannedFile;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(String... values) {
		// values[0] is the package name and values[1] the percentage text built in doInBackground.
		textViewPercent.setText(values[1] + "%");
		int progress = Integer.parseInt(values[1]);
		progressBar.setProgress(progress);

		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo app = pm.getApplicationInfo(values[0], 0);
			String appName = (String) pm.getApplicationLabel(app) + "";

			// cut name to fix size
			if (appName.length() > MAX_NAME_LENGHT)
				appName = appName.substring(0, MAX_NAME_LENGHT) + "..";
			textViewScanning.setText(context.getResources().getText(
					R.string.scanning)
					+ " " + appName);

			Drawable icon = pm.getApplicationIcon(app);
			if (icon != null) {
				appIcon.setImageDrawable(icon);
				Animation animBounce = AnimationUtils.loadAnimation(context,
						R.anim.zoomin);
				appIcon.startAnimation(animBounce);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Integer result) {
		if (result == null) {
			// An empty stack makes doInBackground return null, which is reported here as one
			// scanned item.
			result = 1;
		}
		if (rAnim != null) {
			rAnim.reset();
			rAnim.cancel();
		}
		
		if(progressBar != null) progressBar.setProgress(100);
		// Setting this also makes any other running instance stop at its next loop step, because
		// the flag is static.
		isDone = true;

		CToolsApplication cToolsApplication = (CToolsApplication) context
				.getApplicationContext();
		ArrayList<MalwareInfo> malwareList = cToolsApplication.getMalwareListInfo();
		
		// Chooses the next screen only by whether any detections were stored; the count is passed
		// along as an extra.
		if (malwareList.size() > 0) {
			Intent i = new Intent(context, VirusDetectedActivity.class);
			// The context need not be an Activity, and starting an activity from a non-Activity
			// context requires FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);						
			i.putExtra(NUMBER_SCANNED_FILES_KEY, result.intValue());			
			context.startActivity(i);
						
		} else {
			Intent i = new Intent(context, SafeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
			i.putExtra(NUMBER_SCANNED_FILES_KEY, result.intValue());			
			context.startActivity(i);
		}
		

	}
	
	
}
