/*
 * Shared helpers for the settings store and for dp-to-pixel conversion.
 */
package com.gn8.launcher;

import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.tencent.mmkv.MMKV;

public final class Utilities {

    /** The launcher's settings store. */
    public static SharedPreferences getPrefs() {
        // This needs MMKV.initialize from LauncherApplication to have run first.
        return MMKV.defaultMMKV();
    }

    public static float pxFromDp(float size, DisplayMetrics metrics) {
        // For example, 48 dp at density 2.0 gives 96 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics);
    }
}
