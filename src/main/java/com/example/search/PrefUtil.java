/*
 * Reads colours and flags. A theme attribute comes straight from the theme, and other values come
 * from the preferences returned by Utilities.getPrefs, with the default taken from a resource or
 * passed in. The Context is used only to resolve theme attributes and resource defaults.
 */
package com.example.search;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.gn8.launcher.Utilities;

/** Reads the launcher's settings; a missing key gives the default value or resource. */
public class PrefUtil {

    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // When the attribute does not resolve, the TypedValue stays as created and 0 is returned.
        return value.data;
    }

    public static boolean getBoolean(Context context, String key, int boolResId) {
        // The resource boolean is read before the preference lookup and is used only when the key
        // is absent.
        return getBooleanCustomDefault(context, key, context.getResources().getBoolean(boolResId));
    }

    public static boolean getBooleanCustomDefault(Context context, String key, boolean defValue) {
        return Utilities.getPrefs().getBoolean(key, defValue);
    }

    public static int getColor(Context context, String key, int colorResId) {
        return getIntCustomDefault(context, key, ContextCompat.getColor(context, colorResId));
    }

    public static int getIntCustomDefault(Context context, String key, int defValue) {
        return Utilities.getPrefs().getInt(key, defValue);
    }
}
