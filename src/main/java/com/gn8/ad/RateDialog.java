/*
 * A titleless dialog built from the caller's layout. Each setter wires one button to close the
 * dialog and then run the caller's listener.
 */
package com.gn8.ad;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import launcher.launcher.note.R;

/** Asks for a rating; its layout holds the buttons rate_button and rate_later. */
public class RateDialog extends Dialog {

    public RateDialog(Activity activity, int layoutRes) {
        super(activity);
        // Window features must be requested before content is set, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
    }

    public void setOnPositiveClickListener(View.OnClickListener listener) {
        bind(R.id.rate_button, listener);
    }

    public void setOnNegativeClickListener(View.OnClickListener listener) {
        bind(R.id.rate_later, listener);
    }

    private void bind(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(v -> {
            // Dismissing first means the listener always runs with the dialog already closed.
            dismiss();
            listener.onClick(v);
        });
    }
}
