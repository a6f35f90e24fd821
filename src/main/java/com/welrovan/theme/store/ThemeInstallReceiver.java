package com.welrovan.theme.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the category screen when a theme is installed or removed.
 */
public class ThemeInstallReceiver extends BroadcastReceiver {

    private final ThemeEachCategoryActivity activity;

    public ThemeInstallReceiver(ThemeEachCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshThemes();
    }
}
