package com.gn8.launcher;

import android.graphics.Rect;

/** A view that makes room for the system bars it is drawn under. */
public interface Insettable {

    void setInsets(Rect insets);
}
