package com.gn8.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mmkv.MMKV;

public class AppUtil {

    /** True once a purchase was recorded (PrimeHelper.markPurchased). */
    public static boolean isPrimeUser(Context context) {
        return MMKV.defaultMMKV().getBoolean("is_purchased", false);
    }

    /** The intent of one of the launcher's own items, named like a component of the package. */
    public static Intent getIntentURI(String packageName, String name) {
        return new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(packageName, name));
    }

    /** The same intent as the favorites table's intent column holds it. */
    public static String getAllAppsIntentURI(String packageName, String name) {
        return getIntentURI(packageName, name).toUri(0);
    }
}
