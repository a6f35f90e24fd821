package com.battery.util;

import android.content.Context;
import android.widget.Toast;

/** Toasts shown by the junk cleaner and the theme store. */
public class ToastUtil {

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeTextRes(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
