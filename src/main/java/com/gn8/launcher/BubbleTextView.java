package com.gn8.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** An icon above its label: the dock's items and the sidebar's tools. */
public class BubbleTextView extends TextView {

    /** The context whose screen hosts this view (the sidebar's tools start activities from it). */
    public Context hostContext;
    private Drawable mAllAppsIcon;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
    }

    public void setAllAppsIcon(Drawable icon) {
        mAllAppsIcon = icon;
    }

    public Drawable getAllAppsIcon() {
        return mAllAppsIcon;
    }
}
