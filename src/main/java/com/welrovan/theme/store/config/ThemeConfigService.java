package com.welrovan.theme.store.config;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

import common.base.task.TaskExecutor;
import common.theme.utils.ThemeNetUtil;
import launcher.launcher.note.R;

/**
 * Fetches the theme store config JSON in the background and keeps the last one fetched. Its
 * address is the "theme_config_url" preference of "store_pref_file", else the string resource of
 * the same name. When a fetch ends, loaded or not, {@link #ACTION_CONFIG_LOADED} is sent so the
 * store pages reload.
 */
public class ThemeConfigService {

    public static final String ACTION_CONFIG_LOADED = "com.welrovan.themeaction_config_loaded";

    private static volatile String configJson;

    public static void loadConfig(Context context) {
        final Context app = context.getApplicationContext();
        final String address = app.getSharedPreferences("store_pref_file", Context.MODE_PRIVATE)
                .getString("theme_config_url", app.getString(R.string.theme_config_url));
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    configJson = new String(ThemeNetUtil.download(address), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent from the UI thread, so a store still in onCreate has registered for it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        app.sendBroadcast(new Intent(ACTION_CONFIG_LOADED).setPackage(app.getPackageName()));
                    }
                });
            }
        }, null);
    }

    public static String getConfigJson() {
        return configJson;
    }
}
