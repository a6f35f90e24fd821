package com.gn8.launcher;

import android.app.Application;

import com.tencent.mmkv.MMKV;

/** The app's Application: sets up the key-value store before any screen reads it. */
public class LauncherApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MMKV.initialize(this);
    }
}
