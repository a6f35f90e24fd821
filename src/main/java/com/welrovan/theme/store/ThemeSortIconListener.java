package com.welrovan.theme.store;

import android.view.View;

/**
 * Opens the sort dialog from the sort icon.
 */
public class ThemeSortIconListener implements View.OnClickListener {

    private final ThemeTabActivity activity;

    public ThemeSortIconListener(ThemeTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ThemeTabActivity.showSortDialog(activity);
    }
}
