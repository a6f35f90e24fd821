package com.welrovan.theme.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

/**
 * Reloads both store pages when a theme is installed or removed or the config is loaded; while
 * the store is stopped it leaves the reload to its next start.
 */
public class ThemeTabReceiver extends BroadcastReceiver {

    private final ThemeTabActivity activity;

    public ThemeTabReceiver(ThemeTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            activity.latestView.update();
            activity.categoryView.update();
        } else {
            activity.needsRefresh = true;
        }
    }
}
