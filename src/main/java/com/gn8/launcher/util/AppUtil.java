package com.gn8.launcher.util;

import android.content.Context;

import com.tencent.mmkv.MMKV;

public class AppUtil {

    /** True once a purchase was recorded (PrimeHelper.markPurchased). */
    public static boolean isPrimeUser(Context context) {
        return MMKV.defaultMMKV().getBoolean("is_purchased", false);
    }
}
