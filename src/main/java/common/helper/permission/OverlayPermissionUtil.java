package common.helper.permission;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** The permission to draw over other apps. */
public class OverlayPermissionUtil {

    /** Granted at install below API 23; from then on the user grants it in Settings. */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
