package com.welrovan.sidebar;

import launcher.launcher.note.R;

/** Theme attributes read with obtainStyledAttributes. */
public class ThemeAttrs {

    /** Index 0: the current theme's alert dialog theme. */
    public static final int[] DIALOG_THEME_ATTRS = {R.attr.alertDialogTheme};
}
