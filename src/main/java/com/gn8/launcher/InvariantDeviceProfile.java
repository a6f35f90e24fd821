package com.gn8.launcher;

import android.content.res.Resources;

import launcher.launcher.note.R;

/** The grid: desktop columns and rows, and icons in the dock. */
public class InvariantDeviceProfile {

    public int numColumns;
    public int numRows;
    public int numHotseatIcons;

    public InvariantDeviceProfile(Resources res) {
        numColumns = res.getInteger(R.integer.num_columns);
        numRows = res.getInteger(R.integer.num_rows);
        numHotseatIcons = res.getInteger(R.integer.num_hotseat_icons);
    }

    /** The all-apps button sits in the middle of the dock. */
    public int getAllAppsButtonRank() {
        return numHotseatIcons / 2;
    }
}
