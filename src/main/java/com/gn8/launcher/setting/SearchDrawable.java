package com.gn8.launcher.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A search bar's background in the bar colour. The shape sets the corner radius as a share of
 * the height: 0 square, 1 and 4 rounded, 2 and 3 round ends; shape 5 (borderless) draws nothing.
 */
public class SearchDrawable extends Drawable {

    private static final float[] RADIUS = {0f, 0.2f, 0.5f, 0.5f, 0.2f};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mShape;

    public SearchDrawable(Context context, int shape, int color, int logo) {
        mShape = shape;
        mPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mShape >= 0 && mShape < RADIUS.length) {
            RectF r = new RectF(getBounds());
            float radius = r.height() * RADIUS[mShape];
            canvas.drawRoundRect(r, radius, radius, mPaint);
        }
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
