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

import java.util.List;

public class ScanTask extends AsyncTask<Void, String, Integer>{

	/** keep application context to be able to use it later */
	Context context;
	/** progress bar to show scanning progress */
	ProgressBar progressBar;
	/** maximum number of charachters for application name */
	public static int MAX_NAME_LENGHT = 15;
	public static int MAX_APP_NAME = 20;
	/** flag to indecate task is finished */
	public static boolean isDone = false;
	/** RotateAnimation to start rotate animation */
	RotateAnimation rAnim;
	public static final String NUMBER_SCANNED_FILES_KEY = "number_scanned_files";
	public static final String MALWARE_LIST_KEY = "malware_list_key";
	public static final int SHOW_SAFE_ACTIVITY = -1;
	/** circle ring around application icon (just to show fun) */
    ImageView circle;
    /** every package icon should be shown right under the circle */
    ImageView appIcon;
    /** tex view to show sacing progress */
    TextView textViewScanning;
    /** text view to show percentage of scanning */
    TextView textViewPercent;
    /** total number of scanned apps */
    int numberOfScannedFile;
	
	public ScanTask(Context context, ProgressBar progressBar, ImageView circle, 
			ImageView appIcon, TextView textViewScanning,TextView textViewPercent){
		this.context = context;
		this.progressBar = progressBar;
		this.circle = circle;
		this.appIcon = appIcon;
		this.textViewScanning = textViewScanning;
		this.textViewPercent = textViewPercent;
		((CToolsApplication)context.getApplicationContext()).getMalwareListInfo().clear();
		isDone = false;
		numberOfScannedFile = 0;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Scanning progress indicator
		textViewScanning.setText("Initializing...");
		progressBar.setProgress(0);
		textViewPercent.setText("");
		// start rotate animation
		rAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rAnim.setRepeatMode(Animation.RESTART);
		rAnim.setDuration(1000);
		rAnim.setRepeatCount(Animation.INFINITE);
		circle.startAnimation(rAnim);
	}// end onPreExecute()
	

	@Override
	protected Integer doInBackground(Void... params) {
		// worker task, done in different thread like managing files
		try{
			/**
			 * Info of currently installed applications.
			 * A PackageInfo object contains information about a
			 * particular package, as parsed from its
			 * manifest. See the top-level {@link android.content.pm.PackageManager}
			 * class for methods to retrieve the PackageInfo from the
			 * system
			 */
			PackageManager pm = context.getPackageManager();
			// every package info contain information about every installed apps
			List<PackageInfo> packInfos = pm.getInstalledPackages(0);
			if(packInfos == null || packInfos.size() == 0)
				return null;
			int size = packInfos.size(); // number of installed packages to scan
			int percent = 0;
			for (int i = 0; i < size; i++) {
				numberOfScannedFile++;
				if(isDone) // set by user to stop scanning
					return numberOfScannedFile;
				PackageInfo info = packInfos.get(i);
				String packageName = info.applicationInfo.packageName;
				percent = (i * 100) / size;
				publishProgress(packageName,percent+"");
				// skip system applications
				if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0){
					try {
						Thread.sleep(500);
					} catch (Exception e) {}
					continue;
				}
				// do not scan own apk
				if(packageName.equals(context.getPackageName()))
					continue;
				
				String sha256Code = ScanUtils.getSHA256FromFile(packageName, context);
				CloudIRS cloud = new CloudIRS(context, sha256Code ,MalwareInfo.MIN_DECTECTOR);
				//--- check for malware in comming thread -----------
				cloud.start();
				try {
					cloud.join(CloudIRS.TIME_OUT_SCANNING);
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
				MalwareInfo malwareInfo = cloud.getMalwareInfo();
				//-------------------------------------------------
			    if(malwareInfo.getMaliciousCode() != MalwareInfo.CLEAN){
			    	ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
					String name = (String) pm.getApplicationLabel(app) + "";
					malwareInfo.setApplicationName(name);
					Drawable icon = pm.getApplicationIcon(app);
					malwareInfo.setAppIcon(icon);
					malwareInfo.setPackageName(packageName);
					((CToolsApplication)context.getApplicationContext()).getMalwareListInfo().add(malwareInfo);
			    }
			}
			return packInfos.size();
		}catch(final Exception ex){
			// a toast needs the main thread's looper
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, "Error "+ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
		}
		return numberOfScannedFile;
	}// end doInBackground
	
	@Override
	protected void onProgressUpdate(String... values) {
		textViewPercent.setText(values[1]+"%");
		int value = Integer.parseInt(values[1]);
		progressBar.setProgress(value);
		PackageManager pm = context.getPackageManager();
		ApplicationInfo app;
		try {
			app = pm.getApplicationInfo(values[0], 0);
			String name = (String) pm.getApplicationLabel(app) + "";
			if(name.length() > MAX_NAME_LENGHT)
				name = name.substring(0, MAX_NAME_LENGHT)+"..";
			textViewScanning.setText(context.getResources().getText(R.string.scanning) + " "+name);
			Drawable icon = pm.getApplicationIcon(app);
	        if(icon != null){
	        	appIcon.setImageDrawable(icon);
	        	Animation animBounce = AnimationUtils.loadAnimation(context, R.anim.zoomin);
				appIcon.startAnimation(animBounce);
	        }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	} // end onProgressUpdate
	
	@Override
	protected void onPostExecute(Integer numberOfScannedFiles) {
		rAnim.reset();
		rAnim.cancel();
		progressBar.setProgress(100);
		isDone = true;
		
		// analyse result .....
		if(((CToolsApplication)context.getApplicationContext()).getMalwareListInfo().size() > 0){ // some viruses found
			Intent i = new Intent(context, VirusDetectedActivity.class);
		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    i.putExtra(NUMBER_SCANNED_FILES_KEY, numberOfScannedFiles.intValue());
		    context.startActivity(i);
		} else{
			Intent i = new Intent(context, SafeActivity.class);
		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    i.putExtra(NUMBER_SCANNED_FILES_KEY, numberOfScannedFiles.intValue());
		    context.startActivity(i);
		}	
	}// end onPostExecute
}
