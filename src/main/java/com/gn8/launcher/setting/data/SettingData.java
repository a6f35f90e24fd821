package com.gn8.launcher.setting.data;

import android.content.Context;

import com.example.search.f_2;

public class SettingData {

    public static boolean isNoAllAppButton(Context context) {
        return f_2.getBooleanCustomDefault(context, "ui_dock_no_all_apps_button", false);
    }

    public static boolean getShowDockAppLabel(Context context) {
        return f_2.getBooleanCustomDefault(context, "ui_dock_show_app_label", true);
    }
}
