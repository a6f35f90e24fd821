/*
 * Keeps one static editor tied to the application context and opens the SharedPreferences file
 * named by each call, so a single instance serves every file. Each put is written with apply(),
 * which updates memory at once and the disk in the background, so commit() has nothing left to do.
 */
package common.helper.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads and writes values in the SharedPreferences file named by each call's pref. */
public class PrefsEditor {

    private static PrefsEditor instance;
    private final Context context;

    private PrefsEditor(Context context) {
        // Holding the application context rather than the caller's keeps the static instance from
        // retaining an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized PrefsEditor getInstance(Context context) {
        // Rebuilt when the caller's application context is not the one held, so reads and writes
        // always go through the current application.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PrefsEditor(context);
        }
        return instance;
    }

    private SharedPreferences prefs(String pref) {
        return context.getSharedPreferences(pref, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String pref, String key, boolean defValue) {
        return prefs(pref).getBoolean(key, defValue);
    }

    public void putBoolean(String pref, String key, boolean value) {
        prefs(pref).edit().putBoolean(key, value).apply();
    }

    public int getInt(String pref, String key, int defValue) {
        return prefs(pref).getInt(key, defValue);
    }

    public void putInt(String pref, String key, int value) {
        prefs(pref).edit().putInt(key, value).apply();
    }

    public float getFloat(String pref, String key, float defValue) {
        return prefs(pref).getFloat(key, defValue);
    }

    public void putFloat(String pref, String key, float value) {
        prefs(pref).edit().putFloat(key, value).apply();
    }

    /** Puts are applied as they are made; kept for callers that commit after them. */
    public boolean commit() {
        return true;
    }
}
