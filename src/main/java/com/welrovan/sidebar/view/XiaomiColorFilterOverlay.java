package com.welrovan.sidebar.view;

import android.content.Context;
import android.view.WindowManager;

/**
 * The filter on MIUI 8 below API 25, drawn in a toast window, which MIUI's popup-window
 * permission governs there. show() alone turns it on.
 */
public class XiaomiColorFilterOverlay extends ColorFilterOverlay {

    private static XiaomiColorFilterOverlay instance;

    private XiaomiColorFilterOverlay(Context context) {
        super(context);
    }

    public static synchronized XiaomiColorFilterOverlay getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new XiaomiColorFilterOverlay(context);
        }
        return instance;
    }

    @Override
    int windowType() {
        return WindowManager.LayoutParams.TYPE_TOAST;
    }

    @Override
    public void show() {
        enabled = true;
        super.show();
    }
}
