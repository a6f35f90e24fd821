/*
 * Frame layout that shows a bitmap in an inflated ImageView, with a CropOverlayView on top. XML
 * attributes set the guideline mode, aspect ratio and an optional image resource, which are handed
 * to the overlay. onMeasure fits the view to the bitmap's aspect ratio within the parent's limits
 * and passes the bitmap and measured sizes to RectCalculator. The resulting rectangle goes to the
 * overlay, and onSizeChanged updates it again. The rotation in degrees is saved in a Bundle around
 * the superclass state and reapplied to the bitmap on restore.
 */
package com.gn8.cropper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gn8.cropper.util.RectCalculator;
import com.gn8.cropper.cropwindow.CropOverlayView;

import launcher.launcher.note.R;

public class CropImageView extends FrameLayout {
    private ImageView imageView;
    private CropOverlayView cropOverlayView;
    private Bitmap bitmap;
    /**
     * Saved and restored with instance state under DEGREES_ROTATED.
     */
    private int degreesRotated = 0;
    private int guidelines = 1;
    private boolean fixAspectRatio = false;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private int imageResourceId = 0;
    /**
     * Last sizes from onMeasure; onLayout forces them into the layout params once both are
     * positive.
     */
    private int measuredWidth, measuredHeight;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each attribute has a default (guidelines 1, no fixed ratio, ratio 1:1, no image) used
        // when it is absent from XML.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CropImageView, 0, 0);
        try {
            guidelines = ta.getInteger(R.styleable.CropImageView_guidelines, 1);
            fixAspectRatio = ta.getBoolean(R.styleable.CropImageView_fixAspectRatio, false);
            aspectRatioX = ta.getInteger(R.styleable.CropImageView_aspectRatioX, 1);
            aspectRatioY = ta.getInteger(R.styleable.CropImageView_aspectRatioY, 1);
            imageResourceId = ta.getResourceId(R.styleable.CropImageView_imageResource, 0);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            ta.recycle();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout's views become children of this view, and the lookups
        // below find them there.
        View view = inflater.inflate(R.layout.crop_image_view, this, true);
        imageView = view.findViewById(R.id.ImageView_image);
        // A resource id of 0 means no image attribute was given, so the bitmap stays null until
        // set some other way.
        if (imageResourceId != 0) {
            bitmap = BitmapFactory.decodeResource(getResources(), imageResourceId);
            imageView.setImageBitmap(bitmap);
            if (cropOverlayView != null) {
                cropOverlayView.resetCropWindow();
            }
        }
        cropOverlayView = view.findViewById(R.id.CropOverlayView);
        // The overlay receives the XML settings only after it has been looked up from the inflated
        // layout.
        cropOverlayView.setInitialValues(guidelines, fixAspectRatio, aspectRatioX, aspectRatioY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Zero sizes, as when there is no bitmap, leave the layout params untouched.
        if (measuredWidth > 0 && measuredHeight > 0) {
            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            layoutParams.width = measuredWidth;
            layoutParams.height = measuredHeight;
            this.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (bitmap != null) {
            // The superclass measures the children first; the measured size set at the end then
            // replaces its own result.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // A height of 0 from the parent is replaced with the bitmap's height so the ratio
            // below is defined.
            if (heightSize == 0) {
                heightSize = bitmap.getHeight();
            }
            // Infinity marks a side on which the bitmap already fits, so only sides that must
            // shrink compete.
            double viewToBitmapWidthRatio = Double.POSITIVE_INFINITY;
            double viewToBitmapHeightRatio = Double.POSITIVE_INFINITY;
            if (widthSize < bitmap.getWidth()) {
                viewToBitmapWidthRatio = (double) widthSize / (double) bitmap.getWidth();
            }
            if (heightSize < bitmap.getHeight()) {
                viewToBitmapHeightRatio = (double) heightSize / (double) bitmap.getHeight();
            }
            int finalWidth, finalHeight;
            if (viewToBitmapWidthRatio != Double.POSITIVE_INFINITY || viewToBitmapHeightRatio != Double.POSITIVE_INFINITY) {
                // The smaller ratio is the binding side. For example, a 2000x1000 bitmap in
                // 1000x800 gives ratios 0.5 and 0.8, so the final size is 1000x500.
                if (viewToBitmapWidthRatio <= viewToBitmapHeightRatio) {
                    finalWidth = widthSize;
                    finalHeight = (int) (bitmap.getHeight() * viewToBitmapWidthRatio);
                } else {
                    finalHeight = heightSize;
                    finalWidth = (int) (bitmap.getWidth() * viewToBitmapHeightRatio);
                }
            } else {
                // When the bitmap fits both ways, it keeps its natural size and is not enlarged.
                finalWidth = bitmap.getWidth();
                finalHeight = bitmap.getHeight();
            }
            // An EXACTLY spec keeps the parent's size, AT_MOST caps the fitted size at the limit,
            // and any other mode takes the fitted size. In the example above, AT_MOST 800 gives
            // min(500, 800) = 500.
            if (widthMode != MeasureSpec.EXACTLY) {
                if (widthMode == MeasureSpec.AT_MOST) {
                    widthSize = Math.min(finalWidth, widthSize);
                } else {
                    widthSize = finalWidth;
                }
            }
            if (heightMode != MeasureSpec.EXACTLY) {
                if (heightMode == MeasureSpec.AT_MOST) {
                    heightSize = Math.min(finalHeight, heightSize);
                } else {
                    heightSize = finalHeight;
                }
            }
            measuredWidth = widthSize;
            measuredHeight = heightSize;
            // The overlay receives the rectangle computed from the bitmap size and the final view
            // size, so both must be set before this call.
            Rect imageRect = RectCalculator.getCenterInsideRect(bitmap.getWidth(), bitmap.getHeight(), measuredWidth, measuredHeight);
            cropOverlayView.setBitmapRect(imageRect);
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            // Without a bitmap, the overlay gets a null rectangle and the view takes the parent's
            // sizes as given.
            cropOverlayView.setBitmapRect(null);
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            if (bitmap != null) {
                // Bundle.getInt returns 0 when the key is missing, which gives an identity
                // rotation.
                int degree = bundle.getInt("DEGREES_ROTATED");
                degreesRotated = degree;
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // The rotation is applied to the current bitmap with filtering, replacing it; when
                // no bitmap is loaded yet, the saved angle is ignored.
                bitmap = Bitmap.createBitmap(
                        bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                imageView.setImageBitmap(bitmap);
                if (cropOverlayView != null) {
                    cropOverlayView.resetCropWindow();
                }
            }
            // The superclass state is unwrapped under the same key that onSaveInstanceState used,
            // so the two keys must stay in step.
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        // The rotation is stored next to the superclass state in one Bundle, which
        // onRestoreInstanceState unpacks.
        bundle.putInt("DEGREES_ROTATED", this.degreesRotated);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (bitmap != null) {
            // After a resize, the rectangle is recomputed from the bitmap and this view through
            // RectCalculator, keeping the overlay aligned with the new size.
            Rect bitmapRect = RectCalculator.getBitmapRect(bitmap, this);
            cropOverlayView.setBitmapRect(bitmapRect);
        } else {
            cropOverlayView.setBitmapRect(null);
        }
    }
}
