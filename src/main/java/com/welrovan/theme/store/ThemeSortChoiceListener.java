package com.welrovan.theme.store;

import android.content.DialogInterface;

/**
 * Stores the chosen sort mode, closes the dialog and reloads the latest list in that order.
 */
public class ThemeSortChoiceListener implements DialogInterface.OnClickListener {

    private final ThemeTabActivity activity;

    private final int[] sortModes;

    public ThemeSortChoiceListener(ThemeTabActivity activity, int[] sortModes) {
        this.activity = activity;
        this.sortModes = sortModes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ThemeLatestView.setSortMode(activity, sortModes[which]);
        dialog.dismiss();
        if (activity.latestView != null) {
            activity.latestView.update();
        }
    }
}
