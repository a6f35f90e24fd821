package com.gn8.launcher.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /** The app's folder on shared storage, made when missing. */
    public static String getBasePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "launcher.launcher.note");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
