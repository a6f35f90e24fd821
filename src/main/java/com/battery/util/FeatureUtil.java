package com.battery.util;

import android.content.Context;

/** Records, in the "feature_prefs" SharedPreferences file, which battery features were used. */
public class FeatureUtil {

	public static void markFeatureUsed(Context context, String feature) {
		context.getSharedPreferences("feature_prefs", Context.MODE_PRIVATE).edit()
				.putBoolean(feature, true).apply();
	}
}
