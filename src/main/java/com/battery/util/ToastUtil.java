package com.battery.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

/** Toasts shown by the junk cleaner and the theme store. */
public class ToastUtil {

    /** Folder of the theme files on the device; a theme's file is this plus its name. */
    public static String storageDir = Environment.getExternalStorageDirectory().getPath() + "/ThemeStore/";

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeTextRes(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
