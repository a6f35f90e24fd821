package com.welrovan.theme.store;

import android.app.Activity;

import java.util.List;

/**
 * The grid adapter of the latest page.
 */
public class ThemeLatestAdapter extends ThemeGridAdapter {

    public ThemeLatestAdapter(Activity activity, List<ThemeItem> themes) {
        super(activity, themes);
    }
}
