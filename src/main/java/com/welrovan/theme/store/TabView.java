package com.welrovan.theme.store;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A page of the theme store pager, driven by the activity's lifecycle calls.
 */
public abstract class TabView extends FrameLayout {

    public TabView(Context context) {
        super(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Looks up the inner views. */
    protected abstract void onCreate(Bundle savedInstanceState);

    protected abstract void onStart();

    protected abstract void onStop();

    protected abstract void onDestroy();

    /** Reloads the page from the current config. */
    public abstract void update();
}
