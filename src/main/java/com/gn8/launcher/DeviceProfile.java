package com.gn8.launcher;

import android.content.res.Configuration;
import android.content.res.Resources;

import launcher.launcher.note.R;

/** Sizes for this screen: the grid, icons and the dock. */
public class DeviceProfile {

    public final InvariantDeviceProfile inv;
    public final int iconSizePx;
    public final int iconDrawablePaddingPx;
    public final int hotseatBarHeightPx;
    private final boolean mIsLandscape;

    public DeviceProfile(Resources res) {
        inv = new InvariantDeviceProfile(res);
        iconSizePx = res.getDimensionPixelSize(R.dimen.app_icon_size);
        iconDrawablePaddingPx = res.getDimensionPixelSize(R.dimen.app_icon_drawable_padding);
        hotseatBarHeightPx = res.getDimensionPixelSize(R.dimen.hotseat_bar_height);
        mIsLandscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** In landscape the dock is a column at the right edge, filled from the bottom. */
    public boolean isVerticalBarLayout() {
        return mIsLandscape;
    }
}
