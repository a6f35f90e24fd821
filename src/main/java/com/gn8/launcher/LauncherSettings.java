package com.gn8.launcher;

import android.net.Uri;

/** The content URIs of LauncherProvider. */
public class LauncherSettings {

    /** The favorites table of LauncherProvider: one row per item on the desktop or in the dock. */
    public static final class Favorites {

        public static final Uri CONTENT_URI = Uri.parse("content://launcher.launcher.note.settings/favorites");
    }

    /** LauncherProvider's methods for call(), such as generate_new_item_id. */
    public static final class Settings {

        public static final Uri CONTENT_URI = Uri.parse("content://launcher.launcher.note.settings/settings");
    }
}
