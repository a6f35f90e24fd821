package com.gn8.launcher;

import android.net.Uri;

/** LauncherProvider's methods for call(), such as generate_new_item_id. */
public class LauncherSettings$Settings {

    public static final Uri CONTENT_URI = Uri.parse("content://launcher.launcher.note.settings/settings");
}
