package com.gn8.launcher;

import android.content.Context;
import android.util.AttributeSet;

/** The desktop: one page of numColumns by numRows cells holding the widgets. */
public class Workspace extends CellLayout {

    public enum State { NORMAL, SPRING_LOADED }

    State mState = State.NORMAL;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
