package common.helper.prefs;

import android.content.Context;

/** The PrefsEditor used with the app's default preferences file, whose writes start no action. */
public class NoActionPrefsEditor {

    public static PrefsEditor getInstance(Context context) {
        return PrefsEditor.getInstance(context);
    }

    /** The app's default preferences file. */
    public static String getPrefName(Context context) {
        return context.getPackageName() + "_preferences";
    }
}
