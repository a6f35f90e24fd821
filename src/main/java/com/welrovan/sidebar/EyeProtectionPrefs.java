package com.welrovan.sidebar;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import common.helper.prefs.NoActionPrefsEditor;

/**
 * The eye-protection settings, each read from the store its screen writes: colour (0-255) and
 * brightness through NoActionPrefsEditor, the rest in MMKV's default store. Times are "H:mm".
 */
public class EyeProtectionPrefs {

    static final String KEY_COLOR = "pref_eye_protection_color";
    static final String KEY_BRIGHTNESS = "pref_eye_protection_brightness";
    static final String KEY_ENABLED = "pref_protection_enabled";
    static final String KEY_TIMING = "pref_protection_timing";
    static final String KEY_START = "pref_protection_start_time";
    static final String KEY_END = "pref_protection_end_time";

    public static int getColor(Context context) {
        return NoActionPrefsEditor.getInstance(context)
                .getInt(NoActionPrefsEditor.getPrefName(context), KEY_COLOR, 128);
    }

    public static float getBrightness(Context context) {
        return NoActionPrefsEditor.getInstance(context)
                .getFloat(NoActionPrefsEditor.getPrefName(context), KEY_BRIGHTNESS, 1f);
    }

    public static boolean isProtectionEnabled(Context context) {
        return MMKV.defaultMMKV().getBoolean(KEY_ENABLED, false);
    }

    public static void setProtectionEnabled(Context context, boolean enabled) {
        MMKV.defaultMMKV().putBoolean(KEY_ENABLED, enabled).commit();
    }

    public static boolean isTimingEnabled(Context context) {
        return MMKV.defaultMMKV().getBoolean(KEY_TIMING, false);
    }

    public static String getStartTime(Context context) {
        return MMKV.defaultMMKV().getString(KEY_START, "22:00");
    }

    public static void setStartTime(Context context, String time) {
        MMKV.defaultMMKV().putString(KEY_START, time).commit();
    }

    public static String getEndTime(Context context) {
        return MMKV.defaultMMKV().getString(KEY_END, "7:00");
    }

    public static void setEndTime(Context context, String time) {
        MMKV.defaultMMKV().putString(KEY_END, time).commit();
    }
}
