/*
 * Static helpers that gate prime upsell and rating prompts for non-prime users, keeping their
 * state in static fields, MMKV and the launcher_extra_pre_name preferences. The rate flow spans
 * two calls. maybeShowRatePrompt shows RateDialog, and its positive button stamps lastRateTime.
 * logRateTimeout is then expected to run later; if more than 10 seconds have passed, it turns off
 * show_prime_rate_flag and creates a .rate_prime marker. Either of those makes maybeShowRatePrompt
 * return false from then on. The click counter is loaded lazily from preferences and written back
 * on each prompt call.
 */
package com.gn8.ad.billing;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.example.search.EventLogger;
import com.gn8.ad.RateDialog;
import com.gn8.launcher.setting.fragment.AboutPreFragment;
import com.gn8.launcher.util.AppUtil;
import com.gn8.launcher.util.FileUtil;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.IOException;

import common.helper.prefs.PrefsEditor;
import launcher.launcher.note.R;

public class PrimeHelper {
    /**
     * In-memory copy of the show_prime_rate_click preference; a value of 0 is treated as not yet
     * loaded.
     */
    private static int rateClickCount;

    /**
     * Empty means nothing cached yet, so an empty or null lookup result is looked up again on the
     * next call.
     */
    private static String countryCache = "";

    /**
     * Time in milliseconds when the user last tapped the rate button, or -1 when no rate tap is
     * pending.
     */
    public static long lastRateTime = -1L;

    public static void logRateTimeout(Context context) {
        boolean rateTimedOut = false;
        // A timed-out tap counts only if a tap is pending and more than 10,000 ms have passed. For
        // example, returning 25 s after tapping logs "25".
        if (PrimeHelper.lastRateTime != -1L && System.currentTimeMillis() - PrimeHelper.lastRateTime > 10000L) {
            rateTimedOut = true;
            EventLogger.onEvent(context, "new_rating_free_prime_click_rate_sec_p", (System.currentTimeMillis() - PrimeHelper.lastRateTime) / 1000L + "");
        }
        if (rateTimedOut) {
            PrefsEditor.getInstance(context).putBoolean("launcher_extra_pre_name", "show_prime_rate_flag", false);
            // The marker file keeps the prompt suppressed through FileUtil's base path, separately
            // from the preference.
            File file = new File(FileUtil.getBasePath() + "/.rate_prime/");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The pending tap is cleared whether or not it timed out, so each tap is judged once.
        PrimeHelper.lastRateTime = -1L;
    }

    public static String getCountryCode(Context context) {
        if (!TextUtils.isEmpty(PrimeHelper.countryCache)) {
            return PrimeHelper.countryCache;
        }
        String result = null;
        try {
            // The network country comes first; any failure, such as a missing service or a null
            // ISO, falls through to the locale.
            result = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toLowerCase();
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(result)) {
            // Fallback: the country of the first configured locale, lowercased when present.
            LocaleListCompat locales = ConfigurationCompat.getLocales(context.getResources().getConfiguration());
            if (!locales.isEmpty()) {
                result = locales.get(0).getCountry();
                if (!TextUtils.isEmpty(result)) {
                    result = result.toLowerCase();
                }
            }
        }
        PrimeHelper.countryCache = result;
        return result;
    }

    public static void markPurchased(boolean value) {
        // Stored in the default MMKV instance under is_purchased.
        MMKV.defaultMMKV().putBoolean("is_purchased", value);
    }

    /**
     * Returns true at most once per 12 hours (43,200,000 ms) for each key, and always false for
     * prime users.
     */
    public static boolean tryAcquireCooldown(Context context, String key) {
        if (AppUtil.isPrimeUser(context)) {
            return false;
        }
        boolean result = false;
        MMKV mmkv = MMKV.defaultMMKV();
        // A missing key reads as -1, so the first call for a key always passes and stores the
        // current time.
        long time = mmkv.getLong(key, -1L);
        long now = System.currentTimeMillis();
        if (now - time > 43200000L) {
            mmkv.putLong(key, now);
            // commit is called right after the write so the new timestamp is persisted.
            mmkv.commit();
            result = true;
        }
        return result;
    }

    public static boolean showPrimePage(Activity activity) {
        if (AppUtil.isPrimeUser(activity)) {
            return false;
        }
        if (activity == null) {
            return false;
        }
        PrimeActivity.startActivity(activity);
        return true;
    }

    public static boolean maybeShowRatePrompt(Activity act) {
        if (AppUtil.isPrimeUser(act)) {
            return false;
        }
        // The flag defaults to true, so the prompt is allowed until logRateTimeout or the marker
        // check turns it off.
        if (!PrefsEditor.getInstance(act).getBoolean("launcher_extra_pre_name", "show_prime_rate_flag", true)) {
            return false;
        }
        int rateState = 0;
        try {
            String path = FileUtil.getBasePath() + "/.rate_prime/";
            File rateFile = new File(path);
            // When the marker file exists, the preference flag is also cleared, so later calls
            // stop at the earlier check without touching the file.
            if (rateFile.exists()) {
                PrefsEditor.getInstance(act).putBoolean("launcher_extra_pre_name", "show_prime_rate_flag", false);
                rateState = 1;
            }
        } catch (Exception ignored) {
        }
        if (rateState != 0) {
            return false;
        }
        // Lazy load from preferences. A stored 0 is simply reread, which gives the same result.
        if (PrimeHelper.rateClickCount == 0) {
            PrimeHelper.rateClickCount = PrefsEditor.getInstance(act).getInt("launcher_extra_pre_name", "show_prime_rate_click", 0);
        }
        // The dialog shows when the count is a multiple of 5. For example, counts 0, 5 and 10 show
        // it. Starting from a stored 3, calls 3 and 4 return false and call 5 shows it.
        if (PrimeHelper.rateClickCount % 5 == 0) {
            // Captured before the increment, so only the very first prompt is logged with the
            // first_time tag.
            boolean firstTime = PrimeHelper.rateClickCount == 0;
            PrimeHelper.rateClickCount++;
            RateDialog dialog = new RateDialog(act, R.layout.prime_rate_dialog);
            dialog.show();
            dialog.setOnPositiveClickListener(v -> {
                AboutPreFragment.rate(act);
                // Starts the 10-second window that logRateTimeout checks.
                PrimeHelper.lastRateTime = System.currentTimeMillis();
                EventLogger.onEvent(act, firstTime ? "new_rating_free_prime_first_time_p" : "new_rating_free_prime_other_time_p", "go_rating");
            });
            dialog.setOnNegativeClickListener(v -> {
                String tag = firstTime ? "new_rating_free_prime_first_time_p" : "new_rating_free_prime_other_time_p";
                EventLogger.onEvent(act, tag, "later");
            });
            // The incremented count is saved so a restart does not show the dialog again for the
            // same count.
            PrefsEditor.getInstance(act).putInt("launcher_extra_pre_name", "show_prime_rate_click", PrimeHelper.rateClickCount);
            return true;
        } else {
            PrimeHelper.rateClickCount += 1;
            PrefsEditor.getInstance(act).putInt("launcher_extra_pre_name", "show_prime_rate_click", PrimeHelper.rateClickCount);
            return false;
        }
    }
}
