package com.ixralin.antivirus360;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands each newly installed package to auto protection. */
public class PackageObserver extends BroadcastReceiver {

	/** key of the extra that starts ScanActivity in auto protection mode */
	public static final String AUTOPROTECT = "AUTOPROTECT";
	public static final int AUTOPROTECT_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getData().getSchemeSpecificPart();
		((CToolsApplication) context.getApplicationContext())
				.getApplicationStackInfo().push(packageName);

		// the background scan only when the user turned it on, else the scan in front
		if (context.getSharedPreferences(AdvancedFeaturesActivity.PREMIUM_PREFERENCES,
				Context.MODE_PRIVATE).getBoolean(SettingsActivity.ENABLE_AUTO_PROTECTION, false)) {
			context.startService(new Intent(context, AutoProtectService.class));
		} else {
			Intent i = new Intent(context, ScanActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra(AUTOPROTECT, AUTOPROTECT_ID);
			context.startActivity(i);
		}
	}
}
