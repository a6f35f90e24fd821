/*
 * Builds a settings row in code, with a column holding the title and summary and a switch after
 * it. The switch only displays state: it takes no clicks, so a tap anywhere on the row reaches the
 * listener set by setListener, which passes along the id given there. setItemEnabled enables or
 * disables the row and all its parts together.
 */
package com.welrovan.sidebar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * A settings row: the title from android:text, a summary below it and a switch at the end, hidden
 * until setSwitchVisible(true). A tap on the row goes to its OnSwitchClickListener with its id.
 */
public class SwitchView extends LinearLayout {

    public interface OnSwitchClickListener {
        void onTimeSettingClick(View v, int id);
    }

    private final TextView title;
    private final TextView summary;
    private final SwitchMaterial switchButton;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        title = new TextView(context);
        summary = new TextView(context);
        texts.addView(title);
        texts.addView(summary);
        // Width 0 with weight 1 lets the text column take all the width the switch leaves.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchButton = new SwitchMaterial(context);
        // The switch is not clickable, so touches fall through to the row's click listener instead
        // of toggling the switch.
        switchButton.setClickable(false);
        switchButton.setVisibility(GONE);
        addView(switchButton);
        // Only android:text is requested, so index 0 of the result is that attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        title.setText(a.getText(0));
        a.recycle();
    }

    public void setListener(final OnSwitchClickListener listener, final int id) {
        // This replaces any earlier click listener, and the captured id lets one listener tell
        // rows apart.
        setOnClickListener(v -> listener.onTimeSettingClick(v, id));
    }

    public void setSwitchVisible(boolean visible) {
        switchButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSummary(String text) {
        summary.setText(text);
    }

    public void setItemEnabled(boolean enabled) {
        setEnabled(enabled);
        title.setEnabled(enabled);
        summary.setEnabled(enabled);
        switchButton.setEnabled(enabled);
    }
}
