/*
 * Static wrappers that pass an event id, plus an optional value, straight to the analytics agent.
 */
package com.welrovan.theme.store;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Theme store analytics events, sent through MobclickAgent.
 */
public class ThemeEventLogger {

    public static void logEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void logEventWithValue(Context context, String eventId, String value) {
        MobclickAgent.onEvent(context, eventId, value);
    }
}
