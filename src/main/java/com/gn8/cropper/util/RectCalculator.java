package com.gn8.cropper.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * Works out where a bitmap is drawn inside a view that shows it centred and scaled down to fit
 * (ImageView scale type centerInside).
 */
public class RectCalculator {

    /**
     * The rectangle a bitmap of the given size occupies in a view of the given size: scaled down
     * to fit when it is larger, never scaled up, and centred.
     */
    public static Rect getCenterInsideRect(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        double scale = Math.min(1d, Math.min((double) viewWidth / bitmapWidth, (double) viewHeight / bitmapHeight));
        int width = (int) Math.round(bitmapWidth * scale);
        int height = (int) Math.round(bitmapHeight * scale);
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /** The rectangle the bitmap occupies in the view at the view's current size. */
    public static Rect getBitmapRect(Bitmap bitmap, View view) {
        return getCenterInsideRect(bitmap.getWidth(), bitmap.getHeight(), view.getWidth(), view.getHeight());
    }
}
