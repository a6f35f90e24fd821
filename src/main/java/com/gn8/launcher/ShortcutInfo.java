package com.gn8.launcher;

import android.content.Intent;
import android.graphics.Bitmap;

/** An icon that starts an intent. */
public class ShortcutInfo extends ItemInfo {

    public Intent intent;
    public Bitmap iconBitmap;
    public Intent.ShortcutIconResource iconResource;
}
