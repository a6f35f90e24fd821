package com.welrovan.theme.store;

import android.content.DialogInterface;

import com.welrovan.theme.store.config.ThemeConfigService;

import common.theme.utils.ThemePermissionUtil;

/**
 * "Got it" on the permission dialog: asks for the storage permission and loads the config once
 * it is granted.
 */
public class ThemePermissionDialogListener implements DialogInterface.OnClickListener {

    private final ThemeTabActivity activity;

    public ThemePermissionDialogListener(ThemeTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ThemePermissionUtil.requestPermission(activity, new Runnable() {
            @Override
            public void run() {
                ThemeConfigService.loadConfig(activity);
            }
        });
    }
}
