/*
 * Builds one tab title by inflating the tab layout into itself, setting the title text and keeping
 * its position as the view's tag.
 */
package com.welrovan.theme.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import launcher.launcher.note.R;

/**
 * One tab title of the {@link ThemeTab} row.
 */
public class ThemeTabItem extends FrameLayout {

    public ThemeTabItem(Context context, int position, String title) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.theme_tab_item, this, true);
        ((TextView) findViewById(R.id.textview)).setText(title);
        // The position is stored boxed as an Integer, so readers cast getTag() back to Integer.
        setTag(position);
    }
}
