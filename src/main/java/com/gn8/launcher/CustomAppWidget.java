package com.gn8.launcher;

/** A widget built into the launcher, described by fixed values instead of a provider entry. */
public interface CustomAppWidget {

    int getIcon();

    String getLabel();

    int getPreviewImage();

    int getSpanX();

    int getSpanY();

    int getMinSpanX();

    int getMinSpanY();

    int getResizeMode();

    int getWidgetLayout();
}
