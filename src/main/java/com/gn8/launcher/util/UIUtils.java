/*
 * Shows the notice that the desktop is locked.
 */
package com.gn8.launcher.util;

import android.app.AlertDialog;

import com.gn8.launcher.Launcher;

import launcher.launcher.note.R;

public class UIUtils {

    /** Tells that the desktop is locked, unless that dialog is already open. */
    public static void showDesktopLockDialog(Launcher launcher, boolean isAlreadyOpen) {
        // The caller passes launcher.isAlreadyOpenLockDialog. Setting it before show and clearing
        // it on any dismiss keeps at most one dialog open.
        if (isAlreadyOpen) {
            return;
        }
        launcher.isAlreadyOpenLockDialog = true;
        new AlertDialog.Builder(launcher)
                .setMessage(R.string.desktop_locked)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(d -> launcher.isAlreadyOpenLockDialog = false)
                .show();
    }
}
