package com.welrovan.sidebar.utils;

import android.content.Context;

/** System bar sizes and window permissions. */
public class SystemUiUtils {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
