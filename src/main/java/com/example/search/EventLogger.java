package com.example.search;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** Sends analytics events with a value. */
public class EventLogger {

    public static void onEvent(Context context, String eventId, String value) {
        MobclickAgent.onEvent(context, eventId, value);
    }
}
