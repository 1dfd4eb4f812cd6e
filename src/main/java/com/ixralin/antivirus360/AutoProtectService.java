/*
 * Scans queued user apps for malware in the background and posts one notification per scan. Each
 * onStartCommand queues one job on a single static worker thread. The job pops package names off
 * the application's stack and skips system packages and this app. For each remaining app it hashes
 * the package, runs a CloudIRS lookup thread with a timeout, and adds any non-clean MalwareInfo to
 * the application's malware list. When the stack is empty it shows either a virus notification or
 * a clean one. The static fields numberOfFiles and isVirusDetected are shared across jobs, which
 * is sound only because the worker runs jobs one at a time.
 */
package com.ixralin.antivirus360;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class AutoProtectService extends Service {

	
    /**
     * Reset at the start of each job and set by any non-clean result; after the loop it decides
     * which notification is shown.
     */
    private static boolean isVirusDetected = false;
	/**
	 * The virus and clean notifications use different IDs, so one never replaces the other; a new
	 * notification with the same ID replaces the earlier one.
	 */
	private int notificationIDVirus = 100;
	private int notificationIDClean = 101;
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// hashing and the cloud lookups wait, so each start's scan runs on the worker, one after another
		worker.execute(new Runnable() { public void run() {
		try{
			// With no connection the job returns before popping anything, so the queued names stay
			// on the stack for a later start.
			if (!ScanUtils.isInternetOnline(getApplicationContext())) {
				return;
			}

			String packageName = "";
			String scannedPackageName = null;

			// Without this reset, a detection from an earlier job would still trigger the virus
			// notification.
			isVirusDetected = false;

			PackageManager pm = getPackageManager();

			Stack<String> packageNameList = ((CToolsApplication) getApplicationContext())
					.getApplicationStackInfo();

			if (packageNameList != null && packageNameList.size() != 0) {

				// Counted before any skipping. For example, three queued names give 3 even if one
				// of them is a system app; the count goes to VirusDetectedActivity as
				// number_scanned_files.
				numberOfFiles = packageNameList.size();
				while (!packageNameList.isEmpty()) {
					packageName = packageNameList.pop();

					PackageInfo info;
					try {
						info = pm.getPackageInfo(packageName, 0);
					} catch (PackageManager.NameNotFoundException e) {
						continue; // uninstalled since it was queued
					}

					if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						continue;
					} else {
						// The app's own package is never sent for lookup.
						if (packageName.equals(AutoProtectService.this.getPackageName()))
							continue;

						// Get the hash for each application
						String applicationHash = ScanUtils.getSHA256FromFile(
								packageName, getApplicationContext());

						CloudIRS cloudIRSApplication = new CloudIRS(
								getApplicationContext(), applicationHash,
								MalwareInfo.MIN_DETECTOR_DEEP);

						// Run the cloud lookup and wait for it up to the scan timeout
						try {
							cloudIRSApplication.start();
							// A timed join returns after the timeout even if the lookup thread is
							// still running, and the result is read right after.
							cloudIRSApplication.join(CloudIRS.TIME_OUT_SCANNING);

						} catch (InterruptedException e) {
							e.printStackTrace();
							// An interrupted wait skips this package, so it does not become
							// scannedPackageName.
							continue;
						}
						// Holds the last app whose lookup finished; only that app is named in the
						// clean notification.
						scannedPackageName = packageName;

						MalwareInfo malwareInfo = cloudIRSApplication
								.getMalwareInfo();

						// Any malicious code other than CLEAN counts as a detection.
						if (malwareInfo.getMaliciousCode() != MalwareInfo.CLEAN) {
							isVirusDetected = true;
							// If this call throws, the outer catch ends the whole job silently and
							// any unpopped names stay queued.
							ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
							String applicationName = (String) pm.getApplicationLabel(ai)
									+ "";

							
							malwareInfo.setApplicationName(applicationName);
						    // Get the application's icon.
							Drawable appIcon = pm.getApplicationIcon(ai);
							malwareInfo.setAppIcon(appIcon);
							
							malwareInfo.setPackageName(packageName);
							
							
							((CToolsApplication) getApplicationContext()).getMalwareListInfo()
									.add(malwareInfo);
						}
						
					}
				}
				if(isVirusDetected){
					displayNotificationVirusDetected();						
				}
				else if (scannedPackageName != null) {
					// Stack order decides the name. If a then b were pushed, b is popped first and
					// a last, so the notification names a.
					ApplicationInfo ai = pm.getApplicationInfo(scannedPackageName, 0);
					String applicationName = (String) pm.getApplicationLabel(ai)
							+ "";
					displayNotificationClean(applicationName);
					
				}  
						
			}
		}catch(Exception e){
			
		}
		}});
		

		// Returns at once with the default start mode; the scan keeps running on the worker.
		return super.onStartCommand(intent, flags, startId);
	}

	protected void displayNotificationVirusDetected() {
        // Uses Notification.Builder from Honeycomb onward and NotificationCompat on older devices;
        // both paths post the same content.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		Intent intent = new Intent(this, VirusDetectedActivity.class);
		intent.putExtra("number_scanned_files", numberOfFiles);
		// Opening the notification launches VirusDetectedActivity.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

	
        Notification n  = new Notification.Builder(this)
            .setContentTitle(getText(R.string.Virus_Detected) + "(" +getText(R.string.Auto_Protection)+")")
            .setContentText(getText(R.string.click_to_view_virus))
            .setSmallIcon(R.drawable.ic_start)
            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
            .setContentIntent(pIntent).setAutoCancel(true).build();
            
        
        NotificationManager notificationManager =
          (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(notificationIDVirus, n); 
        }
        else {
    		Intent intent = new Intent(this, VirusDetectedActivity.class);
    		intent.putExtra("number_scanned_files", numberOfFiles);
    		PendingIntent pIntent = PendingIntent.getActivity(this, 0,
    				intent, 0);

    		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
    		.setSmallIcon(R.drawable.ic_start)
            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
    		.setContentTitle(getText(R.string.Virus_Detected) + "(" +getText(R.string.Auto_Protection)+")")
    		.setContentText(getText(R.string.click_to_view_virus)).setContentIntent(pIntent)
    		.setAutoCancel(true);

    		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    		mNotificationManager.notify(notificationIDVirus, notificationBuilder.build());

        }
	}
	
	
	@SuppressLint("NewApi")
	protected void displayNotificationClean(String applicationName) {
        // No content intent is set, so the clean notification opens nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	
        Notification n  = new Notification.Builder(this)
            .setContentTitle(applicationName +"(" +getText(R.string.Auto_Protection)+")")
            .setContentText(getText(R.string.Notification_app_safe))
            .setSmallIcon(R.drawable.ic_stat)
            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
            .setAutoCancel(true).build();
            
        
        NotificationManager notificationManager =
          (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(notificationIDClean, n); 
        }
        else {
    		

    		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
    		.setSmallIcon(R.drawable.ic_start)
            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
    		.setContentTitle(applicationName +"(" +getText(R.string.Auto_Protection)+")")
    		.setContentText(getText(R.string.Notification_app_safe))
    		.setAutoCancel(true);

    		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    		mNotificationManager.notify(notificationIDClean, notificationBuilder.build());

        }
	}

	/**
	 * Static and overwritten by each job that finds a non-empty stack.
	 */
	private static int numberOfFiles = 0;
	/**
	 * A single static thread runs all jobs from every start in turn, so two jobs never pop the
	 * stack or change the shared flags at the same time.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can be started but not bound.
		return null;
	}
}
