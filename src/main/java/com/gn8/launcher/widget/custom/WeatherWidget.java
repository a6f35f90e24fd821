/*
 * Describes a built-in launcher widget to the CustomAppWidget host: its icon, label, preview
 * image, layout and grid size. It asks for 4 by 1 cells by default, can shrink to 1 by 1 and can
 * be resized in both directions.
 */
package com.gn8.launcher.widget.custom;

import android.appwidget.AppWidgetProviderInfo;

import com.gn8.launcher.CustomAppWidget;

import launcher.launcher.note.R;

public class WeatherWidget implements CustomAppWidget {
    @Override
    public int getIcon() {
        return R.drawable.weather_update_image;
    }

    @Override
    public String getLabel() {
        return "Weather & Time";
    }

    @Override
    public int getPreviewImage() {
        return R.drawable.weather_preview_icon;
    }

    @Override
    public int getSpanX() {
        return 4;
    }

    @Override
    public int getSpanY() {
        return 1;
    }

    @Override
    public int getMinSpanX() {
        return 1;
    }

    @Override
    public int getMinSpanY() {
        return 1;
    }

    /**
     * RESIZE_BOTH lets the widget be resized horizontally and vertically, down to the one-cell
     * minimums above.
     */
    @Override
    public int getResizeMode() {
        return AppWidgetProviderInfo.RESIZE_BOTH;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.app_custom_weather_widget;
    }
}
