package common.theme.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.List;

/** Storage permission checks of the theme store, and a list helper the sidebar shares. */
public class ThemePermissionUtil {

    public static boolean hasPermission(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void release(Activity activity) {
    }

    public static boolean isNotEmpty(List<String> list) {
        return list != null && !list.isEmpty();
    }
}
