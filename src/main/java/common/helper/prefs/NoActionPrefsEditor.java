package common.helper.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads and writes plain values in a SharedPreferences file, with no action on change. */
public class NoActionPrefsEditor {

    private static NoActionPrefsEditor instance;
    private final Context context;

    private NoActionPrefsEditor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NoActionPrefsEditor getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NoActionPrefsEditor(context);
        }
        return instance;
    }

    /** The app's default preferences file. */
    public static String getPrefName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    private SharedPreferences prefs(String pref) {
        return context.getSharedPreferences(pref, Context.MODE_PRIVATE);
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
}
