package com.welrovan.theme.store;

/**
 * Shows the "latest" page when its tab title is tapped.
 */
public class ThemeLatestTabListener implements RippleView.RippleClickListener {

    private final ThemeTabActivity activity;

    public ThemeLatestTabListener(ThemeTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRippleClick(RippleView view) {
        activity.selectPage(0);
    }
}
