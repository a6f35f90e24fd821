/*
 * A ProgressDialog on the given activity and theme, showing the fixed message "Loading..." from
 * construction on.
 */
package com.welrovan.theme.store.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The store's "Loading..." spinner dialog.
 */
public class ThemeLoadingDialog extends ProgressDialog {

    public ThemeLoadingDialog(Activity activity, int theme) {
        super(activity, theme);
        setMessage("Loading...");
    }
}
