package app.mireria.core;

import android.os.Environment;

/** Paths shared by the junk cleaner. */
public class AppConstants {

    /** The main external storage, the scan root used when no other storage root is found. */
    public static final String DEFAULT_PATH = Environment.getExternalStorageDirectory().getPath();
}
