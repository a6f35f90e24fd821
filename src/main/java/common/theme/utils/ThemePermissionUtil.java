package common.theme.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

/** Storage permission checks of the theme store, and a list helper the sidebar shares. */
public class ThemePermissionUtil {

    private static final String FRAGMENT_TAG = "theme_permission";

    /** Runs once the pending request is granted; dropped by release. */
    private static Runnable onGranted;

    public static boolean hasPermission(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the storage permission through a headless fragment, which gets the answer, and
     * runs the callback if it is granted.
     */
    public static void requestPermission(FragmentActivity activity, Runnable callback) {
        onGranted = callback;
        RequestFragment fragment = new RequestFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    public static void release(Activity activity) {
        onGranted = null;
    }

    public static boolean isNotEmpty(List<String> list) {
        return list != null && !list.isEmpty();
    }

    public static class RequestFragment extends Fragment {

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                @NonNull int[] grantResults) {
            Runnable callback = onGranted;
            onGranted = null;
            if (callback != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.run();
            }
        }
    }
}
