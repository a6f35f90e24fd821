/*
 * Checks the premium purchase flow, the rate prompt, the cooldown and country lookup through
 * PrimeHelper, BillingManager and PurchaseCallback, running on a plain Robolectric activity. With
 * no store app present, the real billing client fails its setup, so the error and success paths
 * are driven by calling the callbacks directly with built BillingResults. BillingManager remembers
 * the last response code and whether it is connected, and it shows each setup error toast only
 * while showErrorToast is set. Purchase state ends up in AppUtil.isPrimeUser. Counters and flags
 * live in PrefsEditor under PREF, and the cooldown times live in MMKV.
 */
package com.gn8.ad.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.gn8.ad.RateDialog;
import com.gn8.launcher.util.AppUtil;
import com.gn8.launcher.util.FileUtil;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

import common.helper.prefs.PrefsEditor;
import launcher.launcher.note.R;

@RunWith(RobolectricTestRunner.class)
public class PrimeHelperTest {
    /**
     * The preferences file name PrefsEditor uses for the rate prompt's counter and flag.
     */
    private static final String PREF = "launcher_extra_pre_name";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Only the response code matters to the code under test, so the debug message is left unset.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Purchase updates post their toast to the main looper, so it appears only after an idle.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showPrimePageOpensThePageWhichCloses() {
        // A non-premium user gets true, and the PrimeActivity page is started.
        assertTrue(PrimeHelper.showPrimePage(activity));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrimeActivity.class.getName(), started.getComponent().getClassName());
        PrimeActivity page = Robolectric.buildActivity(PrimeActivity.class, started).setup().get();
        assertTrue(page.findViewById(R.id.prime_buy).isShown());
        page.findViewById(R.id.prime_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void buyWithoutStoreTellsTheErrorAndAFailedPurchaseIsBroadcast() {
        // Built with no intent, the page still lays out its buy button.
        PrimeActivity page = Robolectric.buildActivity(PrimeActivity.class).setup().get();
        page.findViewById(R.id.prime_buy).performClick();
        // No store app here: the real billing client answers BILLING_UNAVAILABLE.
        assertEquals("Purchase check failed: BILLING_UNAVAILABLE", ShadowToast.getTextOfLatestToast());
        // After the failed setup, the code is kept, connected stays false, and showErrorToast is
        // cleared once the toast has been shown.
        assertEquals(3, page.billingManager.lastResponseCode);
        assertFalse(page.billingManager.connected);
        assertFalse(page.billingManager.showErrorToast);
        // An update with code 7 and no purchases toasts a generic failure and does not make the
        // user premium.
        page.billingManager.onPurchasesUpdated(result(7), null);
        idle();
        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtil.isPrimeUser(page));
    }

    @Test
    public void setupResultsNameTheirErrorOnceAndSuccessRunsTheAction() {
        BillingManager manager = new BillingManager(activity);
        // Each known failure code maps to its name in the toast. Code 6 has no name, so it reads
        // "unknown error".
        int[] codes = {-2, 2, 3, 4, 5, 7, 8, 6};
        String[] names = {"FEATURE_NOT_SUPPORTED", "SERVICE_UNAVAILABLE", "BILLING_UNAVAILABLE", "ITEM_UNAVAILABLE",
                "DEVELOPER_ERROR", "ITEM_ALREADY_OWNED", "ITEM_NOT_OWNED", "unknown error"};
        for (int i = 0; i < codes.length; i++) {
            // The flag is set again on each pass, because showing a toast clears it.
            manager.showErrorToast = true;
            new PurchaseCallback(manager, null).onBillingSetupFinished(result(codes[i]));
            assertEquals("Purchase check failed: " + names[i], ShadowToast.getTextOfLatestToast());
            assertEquals(codes[i], manager.lastResponseCode);
        }
        ShadowToast.reset();
        // With the flag already cleared, a second failure records its code silently.
        new PurchaseCallback(manager, null).onBillingSetupFinished(result(3));
        assertEquals(0, ShadowToast.shownToastCount());
        boolean[] ran = {false};
        manager.showErrorToast = true;
        PurchaseCallback callback = new PurchaseCallback(manager, () -> ran[0] = true);
        // Code 0 runs the pending action, marks the manager connected and shows no toast.
        callback.onBillingSetupFinished(result(0));
        assertTrue(ran[0] && manager.connected);
        assertEquals(0, ShadowToast.shownToastCount());
        callback.onBillingServiceDisconnected();
        assertFalse(manager.connected);
    }

    @Test
    public void onlyACompletedPurchaseMakesThePrimeUser() throws Exception {
        BillingManager manager = new BillingManager(activity);
        // A purchase whose state is 4 does not grant premium.
        manager.onPurchasesUpdated(result(0), Collections.singletonList(
                new Purchase("{\"purchaseState\":4,\"purchaseToken\":\"t\"}", "")));
        assertFalse(AppUtil.isPrimeUser(activity));
        // A non-premium user passes the cooldown, which sets the key to the current time.
        assertTrue(PrimeHelper.tryAcquireCooldown(activity, "prime_key"));
        // Only a purchase with state 1 makes the user premium.
        manager.onPurchasesUpdated(result(0), Collections.singletonList(
                new Purchase("{\"purchaseState\":1,\"purchaseToken\":\"t\",\"acknowledged\":true}", "")));
        assertTrue(AppUtil.isPrimeUser(activity));
        // Once premium, the page is not started and the rate prompt is not shown.
        assertFalse(PrimeHelper.showPrimePage(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PrimeHelper.maybeShowRatePrompt(activity));
        // Even with the stored time reset to 0, a premium user is refused, so premium users never
        // pass the cooldown.
        MMKV.defaultMMKV().putLong("prime_key", 0);
        assertFalse(PrimeHelper.tryAcquireCooldown(activity, "prime_key"));
    }

    @Test
    public void ratePromptShowsEveryFifthCallAndItsButtonsAct() {
        // Every call bumps show_prime_rate_click by one, and the prompt shows when the count
        // before the call is a multiple of 5, that is on calls 0, 5 and 10.
        PrefsEditor prefs = PrefsEditor.getInstance(activity);
        for (int call = 0; call < 11; call++) {
            boolean shown = PrimeHelper.maybeShowRatePrompt(activity);
            assertEquals(call % 5 == 0, shown);
            assertEquals(call + 1, prefs.getInt(PREF, "show_prime_rate_click", 0));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (call == 0) {
                assertTrue(dialog instanceof RateDialog && dialog.isShowing());
                // The rate button opens the app's store page, stamps lastRateTime and dismisses
                // the dialog.
                dialog.findViewById(R.id.rate_button).performClick();
                Intent store = shadowOf(activity).getNextStartedActivity();
                assertEquals("market://details?id=launcher.launcher.note", store.getDataString());
                assertTrue(PrimeHelper.lastRateTime > 0);
                assertFalse(dialog.isShowing());
            } else if (call == 5) {
                // "Later" only dismisses the dialog and starts nothing.
                dialog.findViewById(R.id.rate_later).performClick();
                assertFalse(dialog.isShowing());
                assertNull(shadowOf(activity).getNextStartedActivity());
            }
        }
    }

    @Test
    public void rateTimeoutAndMarkerFileTurnThePromptOff() {
        PrefsEditor prefs = PrefsEditor.getInstance(activity);
        // A marker folder under the app's base path that disables the prompt on its own.
        File marker = new File(FileUtil.getBasePath() + "/.rate_prime/");
        // 9 s after rating counts as too short: the timestamp is reset to -1 and the prompt stays
        // on.
        PrimeHelper.lastRateTime = System.currentTimeMillis() - 9000;
        PrimeHelper.logRateTimeout(activity);
        assertEquals(-1, PrimeHelper.lastRateTime);
        assertTrue(prefs.getBoolean(PREF, "show_prime_rate_flag", true));
        assertFalse(marker.exists());
        // 11 s counts as long enough: the flag is turned off and the marker folder is created.
        PrimeHelper.lastRateTime = System.currentTimeMillis() - 11000;
        PrimeHelper.logRateTimeout(activity);
        assertFalse(prefs.getBoolean(PREF, "show_prime_rate_flag", true));
        assertTrue(marker.exists());
        assertFalse(PrimeHelper.maybeShowRatePrompt(activity));
        // The marker alone turns the flag off again.
        prefs.putBoolean(PREF, "show_prime_rate_flag", true);
        assertFalse(PrimeHelper.maybeShowRatePrompt(activity));
        assertFalse(prefs.getBoolean(PREF, "show_prime_rate_flag", true));
        // The marker is removed so it cannot switch the prompt off for other tests, and the
        // assertion checks that the delete succeeded.
        assertTrue(marker.delete());
    }

    @Test
    public void cooldownPassesOncePerTwelveHours() {
        // The first call stamps the key, so an immediate second call is refused.
        assertTrue(PrimeHelper.tryAcquireCooldown(activity, "key"));
        assertFalse(PrimeHelper.tryAcquireCooldown(activity, "key"));
        // 43200001 ms is twelve hours plus one millisecond, just past the window.
        MMKV.defaultMMKV().putLong("key", System.currentTimeMillis() - 43200001L);
        assertTrue(PrimeHelper.tryAcquireCooldown(activity, "key"));
    }

    @Test
    public void countryCodeTriesNetworkThenLocaleAndKeepsOnlyAFoundOne() throws Exception {
        // The private static countryCache is reached by reflection, and an empty string there
        // means nothing is cached.
        Field cache = PrimeHelper.class.getDeclaredField("countryCache");
        cache.setAccessible(true);
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        RuntimeEnvironment.setQualifiers("en");
        // With no network country and a locale that has no region, the result is "".
        shadowOf(telephony).setNetworkCountryIso("");
        assertEquals("", PrimeHelper.getCountryCode(context));
        RuntimeEnvironment.setQualifiers("en-rGB");
        // The locale's region is lowercased and cached.
        assertEquals("gb", PrimeHelper.getCountryCode(context));
        shadowOf(telephony).setNetworkCountryIso("FR");
        // The cached "gb" wins over the network's "FR" until the cache is cleared; after that the
        // network value is tried first and lowercased.
        assertEquals("gb", PrimeHelper.getCountryCode(context));
        cache.set(null, "");
        assertEquals("fr", PrimeHelper.getCountryCode(context));
    }
}
