package com.gn8.launcher.dynamicui;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;

/** Colours taken from the home-screen wallpaper; index 1 is the dock's. */
public class ExtractedColors {

    private final int[] mColors = new int[2];

    public ExtractedColors(Context context) {
        if (Build.VERSION.SDK_INT >= 27) {
            WallpaperColors colors = WallpaperManager.getInstance(context)
                    .getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
            if (colors != null) {
                mColors[1] = colors.getPrimaryColor().toArgb();
            }
        }
    }

    /** The colour at the index, or defaultColor when none was extracted. */
    public int getColor(int index, int defaultColor) {
        return mColors[index] != 0 ? mColors[index] : defaultColor;
    }
}
