package com.welrovan.sidebar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.welrovan.sidebar.EyeProtectionPrefs;

import launcher.launcher.note.R;

/**
 * The eye-protection filter: a window of this app over all others that lets touches through. Its
 * colour is the filter colour at the stored strength (alpha 0-255), darkened by 1 - brightness.
 */
public class ColorFilterOverlay {

    private static ColorFilterOverlay instance;

    /** Raised before show(); show() does nothing while it is false. */
    public boolean enabled;

    final Context context;
    private final WindowManager windowManager;
    private final View view;
    private int color;
    private float brightness;

    ColorFilterOverlay(Context context) {
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        view = new View(this.context);
        color = EyeProtectionPrefs.getColor(this.context);
        brightness = EyeProtectionPrefs.getBrightness(this.context);
        update();
    }

    public static synchronized ColorFilterOverlay getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ColorFilterOverlay(context);
        }
        return instance;
    }

    /** The window type; the Xiaomi overlay uses its own. */
    int windowType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    public void enable() {
        enabled = true;
        show();
    }

    public void show() {
        if (!enabled || view.getParent() != null) {
            return;
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                windowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(view, lp);
    }

    public void hide() {
        enabled = false;
        if (view.getParent() != null) {
            windowManager.removeView(view);
        }
    }

    public void setColor(int color) {
        this.color = color;
        update();
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        update();
    }

    private void update() {
        int filter = ColorUtils.setAlphaComponent(
                ContextCompat.getColor(context, R.color.eye_protection_filter_color), color);
        int dim = Color.argb(Math.round((1 - brightness) * 255), 0, 0, 0);
        view.setBackgroundColor(ColorUtils.compositeColors(dim, filter));
    }
}
