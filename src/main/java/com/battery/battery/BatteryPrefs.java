/*
 * Static helpers that read and write ints and longs in one private preferences file, fetched again
 * on each call.
 */
package com.battery.battery;

import android.content.Context;
import android.content.SharedPreferences;

/** The battery saver's stored values, in the "battery_prefs" SharedPreferences file. */
public class BatteryPrefs {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("battery_prefs", Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		// apply writes to disk in the background, but the next get sees the new value at once.
		prefs(context).edit().putInt(key, value).apply();
	}

	/**
	 * The key must have been stored as a long; a key written with putInt makes this read throw.
	 */
	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}
}
