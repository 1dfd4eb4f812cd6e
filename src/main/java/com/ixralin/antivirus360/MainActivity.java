/*
 * Shows the home screen layout and wires its two buttons. The scan button starts ScanActivity and
 * the settings button starts SettingsActivity, each on top of the home screen, which is not
 * finished.
 */
package com.ixralin.antivirus360;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** The home screen. */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ScanActivity.class));
			}
		});
		findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SettingsActivity.class));
			}
		});
	}
}
