package com.welrovan.theme.store;

/**
 * Shows the "categories" page when its tab title is tapped.
 */
public class ThemeCategoryTabListener implements RippleView.RippleClickListener {

    private final ThemeTabActivity activity;

    public ThemeCategoryTabListener(ThemeTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRippleClick(RippleView view) {
        activity.selectPage(1);
    }
}
