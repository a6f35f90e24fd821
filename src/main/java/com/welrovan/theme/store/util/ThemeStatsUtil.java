package com.welrovan.theme.store.util;

import com.battery.util.ToastUtil;

import java.io.File;

/**
 * Prepares the folder whose theme files the store screens check.
 */
public class ThemeStatsUtil {

    public static void init() {
        new File(ToastUtil.storageDir).mkdirs();
    }
}
