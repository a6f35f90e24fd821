package com.gn8.launcher;

import android.net.Uri;

/** The favorites table of LauncherProvider: one row per item on the desktop or in the dock. */
public class LauncherSettings$Favorites {

    public static final Uri CONTENT_URI = Uri.parse("content://launcher.launcher.note.settings/favorites");
}
