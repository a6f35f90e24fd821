package com.gn8.launcher.setting.dock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The dock's background in its colour and alpha. The shape (0-5) rounds the corners from square
 * to fully round ends. The navigation bar area at the bottom is covered only with navBg, or in
 * the settings preview, which has no navigation bar.
 */
public class DockShapeDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mShape;
    private final boolean mNavBg;
    private boolean mIsSetting;
    private int mNavHeight;

    public DockShapeDrawable(Context context, int shape, int color, int alpha, boolean navBg) {
        mShape = shape;
        mNavBg = navBg;
        mPaint.setColor(color);
        mPaint.setAlpha(alpha);
    }

    public void setIsSetting(boolean isSetting) {
        mIsSetting = isSetting;
        invalidateSelf();
    }

    public void setNavHeight(int navHeight) {
        mNavHeight = navHeight;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        RectF r = new RectF(getBounds());
        if (!mNavBg && !mIsSetting) {
            r.bottom -= mNavHeight;
        }
        float radius = Math.min(r.width(), r.height()) / 2 * mShape / 5f;
        canvas.drawRoundRect(r, radius, radius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
