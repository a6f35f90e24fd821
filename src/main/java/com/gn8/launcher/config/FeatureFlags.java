package com.gn8.launcher.config;

public class FeatureFlags {

    /** True when the dock has no all-apps button (set from the settings at each dock reset). */
    public static boolean NO_ALL_APPS_ICON = false;
}
