package com.gn8.launcher.qsb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import launcher.launcher.note.R;

public class QsbWidgetHostView {

    /** The launcher's own search bar, shown where no search widget is bound. */
    public static View getDefaultView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.qsb_default_view, parent, false);
    }
}
