/*
 * Reads the dock settings through PrefUtil, each with its own default.
 */
package com.gn8.launcher.setting.data;

import android.content.Context;

import com.example.search.PrefUtil;

public class SettingData {

    public static boolean isNoAllAppButton(Context context) {
        // Defaults to false, so the button is kept.
        return PrefUtil.getBooleanCustomDefault(context, "ui_dock_no_all_apps_button", false);
    }

    public static boolean getShowDockAppLabel(Context context) {
        // Defaults to true, so labels show unless turned off.
        return PrefUtil.getBooleanCustomDefault(context, "ui_dock_show_app_label", true);
    }
}
