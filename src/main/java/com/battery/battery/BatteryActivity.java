/*
 * Starts the battery saver screen and places its fragment in the activity's content area.
 */
package com.battery.battery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.mireria.AdvancedSavingFragment;

/** Hosts the battery saver (AdvancedSavingFragment); the sidebar's battery section starts it. */
public class BatteryActivity extends AppCompatActivity {

	public static void start(Context context) {
		Intent intent = new Intent(context, BatteryActivity.class);
		// A context that is not an Activity has no task to start into, so NEW_TASK is added; from
		// an Activity, the screen joins that Activity's task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself, so adding another here
		// would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new AdvancedSavingFragment()).commit();
		}
	}
}
