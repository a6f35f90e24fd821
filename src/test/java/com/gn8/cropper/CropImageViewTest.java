/*
 * Checks the cropper control by laying out crop_image_example in a real activity window and then
 * drawing its CropOverlayView onto a Recorder canvas. The Recorder keeps the crop window
 * rectangle, the image rectangle that the dimmed bands span, and the number of lines. These are
 * compared with where the ImageView's matrix actually places the picture. Touches are sent
 * straight to the overlay as down-move-up drags, and the window is read back after each drag.
 * show() can be called again within a test to lay the example out in a box of a different size.
 */
package com.gn8.cropper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gn8.cropper.cropwindow.CropOverlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import launcher.launcher.note.R;

/** The README's example layout (crop_image_example: a 200x100 image, ratio 4:3, guidelines on), laid out by the window. */
@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {
    private Activity activity;
    private CropImageView view;
    private CropOverlayView overlay;

    /** Keeps the crop window (the border), the image rectangle it dims and the lines drawn. */
    static class Recorder extends Canvas {
        /**
         * Set by the single-RectF drawRect overload, so it holds the last such rectangle drawn,
         * which is the border.
         */
        RectF window;
        RectF image;
        /**
         * The count grows on every drawLine call, covering corner marks and guidelines alike.
         */
        int lines;

        @Override
        public void drawRect(RectF rect, Paint paint) {
            // The rectangle is copied, because the caller may reuse the same RectF object.
            window = new RectF(rect);
        }

        /** The dimmed bands above and below the window span the image. */
        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // The first band gives the image's left, top and right, with its bottom held at the
            // top. The next band fills in the bottom once, and any later bands are ignored.
            if (image == null) {
                image = new RectF(left, top, right, top);
            } else if (image.bottom == image.top) {
                image.bottom = bottom;
            }
        }

        @Override
        public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
            lines++;
        }
    }

    @Before
    public void inflateExample() {
        // Starts each test with the example filling the whole window.
        show(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
    }

    /** Sets the example as the content in a box of the given size and lets the window lay it out. */
    private void show(int boxWidth, int boxHeight, boolean cropMatchesBox) {
        // A new activity is made on every call, so one test can lay the example out several times.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        View example = activity.getLayoutInflater().inflate(R.layout.crop_image_example, null);
        view = example.findViewById(R.id.crop_image);
        if (cropMatchesBox) {
            // Replaces the inflated size so the crop control fills the box and centres the picture
            // inside it.
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        activity.setContentView(example, new ViewGroup.LayoutParams(boxWidth, boxHeight));
        // Idling runs the layout pass, which the overlay needs before it has an image rectangle.
        shadowOf(Looper.getMainLooper()).idle();
        overlay = view.findViewById(R.id.CropOverlayView);
    }

    /** Where the picture is drawn in the control: the ImageView's place plus its image matrix. */
    private RectF pictureRect() {
        ImageView image = view.findViewById(R.id.ImageView_image);
        RectF rect = new RectF(image.getDrawable().getBounds());
        image.getImageMatrix().mapRect(rect);
        rect.offset(image.getLeft(), image.getTop());
        return new RectF(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
    }

    private Recorder draw() {
        Recorder canvas = new Recorder();
        overlay.draw(canvas);
        return canvas;
    }

    private static void assertWindow(float l, float t, float r, float b, RectF window) {
        // Both rectangles are compared after rounding to two decimals, which absorbs thirds such
        // as 33.333.
        assertEquals(new RectF(l, t, r, b).toShortString(), new RectF(Math.round(window.left * 100) / 100f,
                Math.round(window.top * 100) / 100f, Math.round(window.right * 100) / 100f, Math.round(window.bottom * 100) / 100f).toShortString());
    }

    /**
     * All three events share time 0, and the single move carries the whole drag.
     */
    private void drag(float x0, float y0, float x1, float y1) {
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, y1, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
    }


    @Test
    public void guidelinesOnTouchShowOnlyWhileDragging() {
        // With guidelines shown only on touch, an idle window draws 8 lines (the corner marks). A
        // press adds the 4 guidelines for 12 in all, and mode 0 goes back to 8.
        overlay.setInitialValues(1, false, 1, 1);
        assertEquals(8, draw().lines);
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        assertEquals(12, draw().lines);
        overlay.setInitialValues(0, false, 1, 1);
        assertEquals(8, draw().lines);
    }


    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void pictureLiesUnderTheCropWindowInEachLayout() {
        // wrap_content in the whole window, wrap_content in a box narrower than the picture, and
        // an exact size larger than the picture.
        assertEquals(new RectF(0, 0, 200, 100), pictureRect());
        Recorder canvas = draw();
        assertEquals(pictureRect(), canvas.image);
        // The largest 4:3 window, centred on the image; guidelines "on": 4 lines, corners 8.
        assertWindow(33.33f, 0, 166.67f, 100, canvas.window);
        assertEquals(12, canvas.lines);
        // A box 100 wide scales the 200x100 picture down to 100x50.
        show(100, ViewGroup.LayoutParams.MATCH_PARENT, false);
        assertEquals(new RectF(0, 0, 100, 50), pictureRect());
        assertEquals(pictureRect(), draw().image);
        show(ViewGroup.LayoutParams.MATCH_PARENT, 300, true);
        // 360 dp at xxhdpi is 1080 px. The 200x100 picture is centred at (1080 - 200) / 2 = 440
        // and (300 - 100) / 2 = 100.
        assertEquals(1080, view.getWidth());
        assertEquals(new RectF(440, 100, 640, 200), pictureRect());
        assertEquals(pictureRect(), draw().image);
    }

    @Test
    public void dragsMoveAndResizeTheWindowInsideTheImage() {
        // With these values, the window starts a tenth of each side inside the image: 20 px across
        // and 10 px down.
        overlay.setInitialValues(2, false, 1, 1);
        assertWindow(20, 10, 180, 90, draw().window);
        // A drag from the centre moves the window 300 px right, but it stops with its right side
        // at the image's edge, 200, so it keeps its 160 width and its left lands at 40.
        drag(100, 50, 400, 50);
        assertWindow(40, 10, 200, 90, draw().window);
        // Dragging the bottom-right corner past the image clamps it to the image's right edge
        // (200) and bottom edge (100).
        drag(200, 90, 300, 300);
        assertWindow(40, 10, 200, 100, draw().window);
        // Pressing on the left edge at x 40 and moving to 60 moves only that edge.
        drag(40, 50, 60, 50);
        assertWindow(60, 10, 200, 100, draw().window);
    }

    @Test
    public void fixedRatioHoldsWhileResizing() {
        RectF start = draw().window;
        // Pulling the right edge 40 px in keeps the left edge, restores 4:3 by shrinking the
        // height, and keeps the window's vertical centre at 50.
        drag(start.right, 50, start.right - 40, 50);
        RectF window = draw().window;
        assertEquals(start.left, window.left, 0.01f);
        assertEquals(4 / 3f, window.width() / window.height(), 0.01f);
        assertEquals(window.centerY(), 50, 0.01f);
        // Dragging the top-left corner beyond the image keeps 4:3 and stops at the image's top.
        drag(window.left, window.top, -100, -100);
        assertEquals(4 / 3f, draw().window.width() / draw().window.height(), 0.01f);
        assertEquals(0, draw().window.top, 0.01f);
    }

    @Test
    public void restoredStateCarriesTheRotation() {
        // The saved state is a Bundle, and DEGREES_ROTATED starts at 0.
        Bundle state = (Bundle) view.onSaveInstanceState();
        assertEquals(0, state.getInt("DEGREES_ROTATED"));
        state.putInt("DEGREES_ROTATED", 90);
        view.onRestoreInstanceState(state);
        // With a rotation of 90, the 200x100 picture measures as 100 wide and 200 tall.
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(400, MeasureSpec.UNSPECIFIED));
        assertEquals(100, view.getMeasuredWidth());
        assertEquals(200, view.getMeasuredHeight());
        Parcelable saved = view.onSaveInstanceState();
        assertEquals(90, ((Bundle) saved).getInt("DEGREES_ROTATED"));
    }
}
