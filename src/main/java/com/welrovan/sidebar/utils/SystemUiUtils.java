package com.welrovan.sidebar.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/** System bar sizes and window permissions. */
public class SystemUiUtils {

    /** From API 23 on, drawing over other apps needs a permission that the user grants. */
    public static final boolean needsOverlayPermission =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    // AppOpsManager.OP_SYSTEM_ALERT_WINDOW, the op behind MIUI's popup-window permission.
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The MIUI version from ro.miui.ui.version.name ("V8" gives 8), or -1 when not MIUI. */
    public static int getMiuiVersion() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String name = (String) get.invoke(null, "ro.miui.ui.version.name");
            return Integer.parseInt(name.replaceAll("\\D", ""));
        } catch (Exception e) {
            return -1;
        }
    }

    /** Whether the app may show popup windows, MIUI's name for drawing over other apps. */
    public static boolean hasPopupWindowPermission(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            int mode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mode = ops.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                        Process.myUid(), context.getPackageName());
            } else {
                Method check = AppOpsManager.class.getMethod("checkOp",
                        int.class, int.class, String.class);
                mode = (int) check.invoke(ops, OP_SYSTEM_ALERT_WINDOW, Process.myUid(),
                        context.getPackageName());
            }
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    public static int dpToPx(int dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    /**
     * Colours the status bar. From API 21 the window draws the bar itself, so the action bar's
     * height is not needed to place a coloured view under it.
     */
    public static void tintStatusBar(Window window, int color, int actionBarHeight) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
