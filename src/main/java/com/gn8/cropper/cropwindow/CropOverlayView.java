/*
 * Keeps a crop rectangle in view coordinates over the image rectangle given to setBitmapRect, and
 * both setters reset it. On ACTION_DOWN, a touch picks the part it holds. Each later move is
 * applied as a delta from the previous event, through move for the centre or resize for edges and
 * corners. Every change invalidates, and onDraw paints from the same window state. Without a
 * bitmap rectangle, the view draws nothing and ignores touches.
 */
package com.gn8.cropper.cropwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop window drawn over the image: dims what lies outside it and draws its border, corners
 * and guidelines. Dragging a corner or an edge resizes it, dragging its middle moves it; it stays
 * inside the image rectangle and keeps the aspect ratio when that is fixed.
 */
public class CropOverlayView extends View {
    // Guidelines values: never, only while the window is dragged, always.
    private static final int GUIDELINES_ON_TOUCH = 1;
    private static final int GUIDELINES_ON = 2;

    // Parts of the window a touch holds.
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, CENTER = 16;

    private final Paint borderPaint = strokePaint(0xAAFFFFFF, 3);
    private final Paint guidelinePaint = strokePaint(0x88FFFFFF, 1);
    private final Paint cornerPaint = strokePaint(0xFFFFFFFF, 6);
    private final Paint surroundPaint = new Paint();
    private final RectF window = new RectF();
    /**
     * A touch within this distance, 24 dp, grabs an edge. It is also the longest a corner mark
     * gets.
     */
    private final float touchRadius;
    /**
     * The smallest width or height a resize leaves, 40 dp, or the image's own size when that is
     * smaller.
     */
    private final float minSize;
    private Rect bitmapRect;
    private int guidelines = GUIDELINES_ON_TOUCH;
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /**
     * Bit set of LEFT, TOP, RIGHT, BOTTOM or CENTER held by the current gesture, and 0 when
     * nothing is held.
     */
    private int pressed;
    private float lastX, lastY;

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minSize = 40 * density;
        surroundPaint.setColor(0xB0000000);
    }

    private static Paint strokePaint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        return paint;
    }

    public void setInitialValues(int guidelines, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY) {
        this.guidelines = guidelines;
        this.fixAspectRatio = fixAspectRatio;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        resetCropWindow();
    }

    /** The rectangle the image occupies, or null when there is none; a new one resets the window. */
    public void setBitmapRect(Rect rect) {
        // An equal rectangle returns early, so repeated layouts with the same image keep the
        // user's window.
        if (rect == null ? bitmapRect == null : rect.equals(bitmapRect)) {
            return;
        }
        // A copy is stored, so later changes to the caller's Rect do not move the crop bounds.
        bitmapRect = rect == null ? null : new Rect(rect);
        resetCropWindow();
    }

    /**
     * Puts the window back to its start: the largest window of the fixed ratio centred on the
     * image, else the image less a tenth on each side.
     */
    public void resetCropWindow() {
        if (bitmapRect == null) {
            window.setEmpty();
        } else if (fixAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            // The width is the smaller of the image width and the width the image height allows.
            // For a 400x300 image at 16:9, min(400, 533.3) gives 400 and a height of 225.
            float w = Math.min(bitmapRect.width(), bitmapRect.height() * ratio);
            float h = w / ratio;
            float cx = bitmapRect.exactCenterX(), cy = bitmapRect.exactCenterY();
            window.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        } else {
            window.set(bitmapRect);
            window.inset(bitmapRect.width() * 0.1f, bitmapRect.height() * 0.1f);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmapRect == null) {
            return;
        }
        Rect b = bitmapRect;
        RectF w = window;
        // Four strips cover the image outside the window: full-width bands above and below, then
        // left and right pieces only between the window's top and bottom, so no area is darkened
        // twice.
        canvas.drawRect(b.left, b.top, b.right, w.top, surroundPaint);
        canvas.drawRect(b.left, w.bottom, b.right, b.bottom, surroundPaint);
        canvas.drawRect(b.left, w.top, w.left, w.bottom, surroundPaint);
        canvas.drawRect(w.right, w.top, b.right, w.bottom, surroundPaint);
        if (guidelines == GUIDELINES_ON || guidelines == GUIDELINES_ON_TOUCH && pressed != 0) {
            for (int i = 1; i < 3; i++) {
                float x = w.left + w.width() * i / 3;
                float y = w.top + w.height() * i / 3;
                canvas.drawLine(x, w.top, x, w.bottom, guidelinePaint);
                canvas.drawLine(w.left, y, w.right, y, guidelinePaint);
            }
        }
        canvas.drawRect(w, borderPaint);
        // Corner marks are capped at half the shorter side, so marks from neighbouring corners
        // never cross.
        float len = Math.min(touchRadius, Math.min(w.width(), w.height()) / 2);
        for (float x : new float[]{w.left, w.right}) {
            for (float y : new float[]{w.top, w.bottom}) {
                canvas.drawLine(x, y, x == w.left ? x + len : x - len, y, cornerPaint);
                canvas.drawLine(x, y, x, y == w.top ? y + len : y - len, cornerPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmapRect == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = partAt(x, y);
                if (pressed == 0) {
                    // Returning false for a touch away from the window lets other views take the
                    // gesture, and this view then gets none of its later events.
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed == CENTER) {
                    move(x - lastX, y - lastY);
                } else if (pressed != 0) {
                    resize(x - lastX, y - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = 0;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** The edges near the point (a corner is two), else CENTER inside the window, else 0. */
    private int partAt(float x, float y) {
        // The window grown by touchRadius on each side. An edge counts only when the touch is also
        // within this band along that edge.
        boolean alongX = x > window.left - touchRadius && x < window.right + touchRadius;
        boolean alongY = y > window.top - touchRadius && y < window.bottom + touchRadius;
        int part = 0;
        // LEFT is tested before RIGHT and TOP before BOTTOM, so the left or top edge wins where
        // zones overlap. A corner sets two bits, such as LEFT | TOP = 3.
        if (alongY && Math.abs(x - window.left) < touchRadius) {
            part |= LEFT;
        } else if (alongY && Math.abs(x - window.right) < touchRadius) {
            part |= RIGHT;
        }
        if (alongX && Math.abs(y - window.top) < touchRadius) {
            part |= TOP;
        } else if (alongX && Math.abs(y - window.bottom) < touchRadius) {
            part |= BOTTOM;
        }
        return part == 0 && window.contains(x, y) ? CENTER : part;
    }

    private static float clamp(float value, float min, float max) {
        // clamp(-3, 0, 10) is 0 and clamp(15, 0, 10) is 10. When min exceeds max, max wins:
        // clamp(5, 8, 6) gives 6.
        return Math.max(Math.min(min, max), Math.min(value, max));
    }

    private void move(float dx, float dy) {
        Rect b = bitmapRect;
        // With window.left 110 and bitmap left 100, a dx of -30 becomes -10, so the window stops
        // against the edge at its full size.
        window.offset(clamp(dx, b.left - window.left, b.right - window.right),
                clamp(dy, b.top - window.top, b.bottom - window.bottom));
    }

    /** Moves the held edges; the others stay, or with a fixed ratio the centre line stays. */
    private void resize(float dx, float dy) {
        Rect b = bitmapRect;
        float l = window.left, t = window.top, r = window.right, bo = window.bottom;
        float minW = Math.min(minSize, b.width()), minH = Math.min(minSize, b.height());
        if ((pressed & LEFT) != 0) l = clamp(l + dx, b.left, r - minW);
        if ((pressed & RIGHT) != 0) r = clamp(r + dx, l + minW, b.right);
        if ((pressed & TOP) != 0) t = clamp(t + dy, b.top, bo - minH);
        if ((pressed & BOTTOM) != 0) bo = clamp(bo + dy, t + minH, b.bottom);
        if (fixAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            float cx = window.centerX(), cy = window.centerY();
            // Room for the width and height with the opposite edge, or the centre, held.
            float maxW = (pressed & LEFT) != 0 ? window.right - b.left
                    : (pressed & RIGHT) != 0 ? b.right - window.left : 2 * Math.min(cx - b.left, b.right - cx);
            float maxH = (pressed & TOP) != 0 ? window.bottom - b.top
                    : (pressed & BOTTOM) != 0 ? b.bottom - window.top : 2 * Math.min(cy - b.top, b.bottom - cy);
            float most = Math.min(maxW, maxH * ratio);
            // The width follows the horizontal drag when a side is held, else the height times the
            // ratio. Take ratio 2, a window 100..300 by 100..200 in a 400x300 image, RIGHT held
            // and dx 50. Then maxW is 300, maxH is 300 and most is 300, so w is 250 and h is 125.
            // That gives left 100, top 87.5, right 350 and bottom 212.5.
            float w = clamp((pressed & (LEFT | RIGHT)) != 0 ? r - l : (bo - t) * ratio, Math.min(minW, most), most);
            float h = w / ratio;
            // Positions come from the window before this drag. A held edge's opposite edge stays
            // where it was, and with neither side held the width is centred on the old centre
            // line.
            l = (pressed & LEFT) != 0 ? window.right - w : (pressed & RIGHT) != 0 ? window.left : cx - w / 2;
            t = (pressed & TOP) != 0 ? window.bottom - h : (pressed & BOTTOM) != 0 ? window.top : cy - h / 2;
            r = l + w;
            bo = t + h;
        }
        window.set(l, t, r, bo);
    }
}
