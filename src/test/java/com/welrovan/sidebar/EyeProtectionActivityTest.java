/*
 * Robolectric tests for EyeProtectionActivity that click its switches, drag its seek bars and use
 * its time pickers, then check the stored preferences, the sidebar broadcast and the overlay
 * windows it adds. Every test starts with overlay permission granted and local time pinned at
 * 12:00:30. Local time is moved by replacing the JVM default time zone, which tearDown puts back.
 * filters() counts the colour filter as every window of type TYPE_APPLICATION_OVERLAY held by the
 * shadow window manager.
 */
package com.welrovan.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.tencent.mmkv.MMKV;

import common.helper.prefs.NoActionPrefsEditor;
import common.helper.prefs.PrefsEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import launcher.launcher.note.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The eye-protection screen, driven through its own views. */
@RunWith(RobolectricTestRunner.class)
public class EyeProtectionActivityTest {

    /**
     * One day in milliseconds, 86,400,000; setClock works modulo this.
     */
    private static final long DAY = 24 * 3600_000L;

    private Application app;
    /**
     * The default zone before the test, kept because setClock replaces it for the whole JVM.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        zone = TimeZone.getDefault();
        // Permission is on by default so the switches can turn protection on; only the refusal
        // test turns it off.
        ShadowSettings.setCanDrawOverlays(true);
        // Noon lies outside the 21:30–6:05 window the first test restores, so its filter must stay
        // hidden.
        setClock(12, 0);
    }

    @After
    public void tearDown() {
        // Without this, the shifted zone would leak into later tests in the same JVM.
        TimeZone.setDefault(zone);
    }

    /** Moves local time to hh:mm (and half a minute) through the default time zone. */
    private static void setClock(int hour, int minute) {
        // Milliseconds since local midnight for the wanted minute, plus 30 s so the minute holds
        // for a short test: 12:00 gives 720 × 60,000 + 30,000 = 43,230,000.
        long target = (hour * 60L + minute) * 60_000L + 30_000L;
        // floorMod keeps the offset in [0, DAY), so UTC now plus the offset lands on the target
        // time of day whatever the real time is.
        long offset = Math.floorMod(target - System.currentTimeMillis(), DAY);
        // Offsets past half a day are folded to negative, keeping the cast int within ±12 hours.
        // For example, 80,000,000 becomes −6,400,000. SimpleTimeZone has no daylight rule, so the
        // offset stays fixed.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY / 2 ? offset - DAY : offset), "T"));
    }

    private EyeProtectionActivity open() {
        // setup() runs the activity through create, start, resume and visible, so its views and
        // stored state are loaded.
        return Robolectric.buildActivity(EyeProtectionActivity.class).setup().get();
    }

    private List<View> filters() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> found = new ArrayList<>();
        for (View v : wm.getViews()) {
            // Only overlay-type windows count, so the activity's own window is never taken for a
            // filter.
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                found.add(v);
            }
        }
        return found;
    }

    private static int colorOf(View v) {
        // Assumes the filter's background is a ColorDrawable; any other background throws
        // ClassCastException.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static boolean shows(View row, String text) {
        ArrayList<View> out = new ArrayList<>();
        // Searches the row and its descendants, so the time text is found even when it sits in a
        // child view.
        row.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return !out.isEmpty();
    }

    private void storeBars(int color, float brightness) {
        // Writes the two bar values under the editor's preference name before the activity opens,
        // so they are what it loads.
        PrefsEditor prefs = NoActionPrefsEditor.getInstance(app);
        prefs.putInt(NoActionPrefsEditor.getPrefName(app), EyeProtectionPrefs.KEY_COLOR, color);
        prefs.putFloat(NoActionPrefsEditor.getPrefName(app), EyeProtectionPrefs.KEY_BRIGHTNESS, brightness);
    }

    @Test
    public void opensWithStoredStateAndUpCloses() {
        // Stores timing on with a window that wraps past midnight; at the pinned noon this gives
        // the timing switch on and the protection switch off.
        MMKV.defaultMMKV().putBoolean(EyeProtectionPrefs.KEY_TIMING, true)
                .putString(EyeProtectionPrefs.KEY_START, "21:30")
                .putString(EyeProtectionPrefs.KEY_END, "6:05");
        EyeProtectionActivity a = open();
        assertTrue(a.timingSwitch.isChecked());
        assertFalse(a.eyeProtectionSwitch.isChecked());
        // Outside the window the restored schedule shows no filter.
        assertTrue(filters().isEmpty());
        assertTrue(shows(a.turnOnTimeView, "21:30"));
        assertTrue(shows(a.endTimeView, "6:05"));
        assertEquals("Eye protection", a.getSupportActionBar().getTitle());
        // The action bar's home item is expected to finish the activity.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void switchOnShowsFilterAndTellsSidebarOffHidesIt() {
        EyeProtectionActivity a = open();
        a.eyeProtectionSwitch.performClick();
        assertTrue(EyeProtectionPrefs.isProtectionEnabled(app));
        assertEquals(1, filters().size());
        // The first broadcast sent is the one telling the sidebar tool to show protection as on.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("action_update_tools_view_eye_protection", sent.getAction());
        assertTrue(sent.getBooleanExtra("eyeProtection", false));

        a.eyeProtectionSwitch.performClick();
        assertFalse(EyeProtectionPrefs.isProtectionEnabled(app));
        assertTrue(filters().isEmpty());
    }

    @Test
    public void barsStoreAndRecolourShownFilter() {
        EyeProtectionActivity a = open();
        a.eyeProtectionSwitch.performClick();
        View filter = filters().get(0);
        int before = colorOf(filter);
        ((SeekBar) a.findViewById(R.id.eye_protection_seekBar)).setProgress(80);
        // Progress 80 is expected to store colour 204, that is 80% of 255.
        assertEquals(204, EyeProtectionPrefs.getColor(app));
        assertNotEquals(before, colorOf(filter));
        before = colorOf(filter);
        ((SeekBar) a.findViewById(R.id.eye_protection_brightness_seekBar)).setProgress(50);
        // The brightness bar at 50 stores 0.5, and each bar change must recolour the filter
        // already shown.
        assertEquals(0.5f, EyeProtectionPrefs.getBrightness(app), 0f);
        assertNotEquals(before, colorOf(filter));
    }

    @Test
    public void barToStoreConversionsHoldOverReloads() {
        // Seeds colour 128 and brightness 0.6 so the test can check how the bars convert stored
        // values on load.
        storeBars(128, 0.6f);
        EyeProtectionActivity a = open();
        SeekBar strength = a.findViewById(R.id.eye_protection_seekBar);
        SeekBar brightness = a.findViewById(R.id.eye_protection_brightness_seekBar);
        // Stored 128 shows as 50, and opening writes 127 back; 127 also shows as 50, so the pair
        // settles after one load.
        assertEquals(50, strength.getProgress());
        assertEquals(127, EyeProtectionPrefs.getColor(app));
        // Brightness 0.6 shows as 40, matching progress = (1 − brightness) × 100.
        assertEquals(40, brightness.getProgress());
        brightness.setProgress(100);
        // The top of the bar stores 0.09 rather than 0, so a reload shows (1 − 0.09) × 100 = 91.
        assertEquals(0.09f, EyeProtectionPrefs.getBrightness(app), 0f);

        EyeProtectionActivity again = open();
        assertEquals(50, ((SeekBar) again.findViewById(R.id.eye_protection_seekBar)).getProgress());
        assertEquals(127, EyeProtectionPrefs.getColor(app));
        assertEquals(91, ((SeekBar) again.findViewById(R.id.eye_protection_brightness_seekBar)).getProgress());
    }

    @Test
    public void scheduleStoresPickedTimesAndTurnsOnInsideWindow() {
        // Only the start is preset; at noon the window counts as inside, so turning timing on also
        // checks the protection switch.
        MMKV.defaultMMKV().putString(EyeProtectionPrefs.KEY_START, "9:15");
        EyeProtectionActivity a = open();
        a.timingSwitch.performClick();
        assertTrue(EyeProtectionPrefs.isTimingEnabled(app));
        assertTrue(a.eyeProtectionSwitch.isChecked());

        a.turnOnTimeView.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on the stored start time and in 24-hour view.
        assertEquals(9, shadowOf(picker).getHourOfDay());
        assertEquals(15, shadowOf(picker).getMinute());
        assertTrue(shadowOf(picker).getIs24HourView());
        picker.updateTime(20, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("20:05", EyeProtectionPrefs.getStartTime(app));
        assertTrue(shows(a.turnOnTimeView, "20:05"));

        a.endTimeView.performClick();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Hours are stored without padding and minutes with it, as "20:05" and "6:30" show.
        assertEquals("6:30", EyeProtectionPrefs.getEndTime(app));
        assertTrue(shows(a.endTimeView, "6:30"));
    }

    @Test
    public void withoutOverlayPermissionTurningOnIsRefused() {
        ShadowSettings.setCanDrawOverlays(false);
        EyeProtectionActivity a = open();
        for (View control : new View[] {a.eyeProtectionSwitch, a.timingSwitch, a.turnOnTimeView}) {
            // Reset first so the latest dialog can only come from this click.
            ShadowDialog.reset();
            control.performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        }
        assertFalse(a.eyeProtectionSwitch.isChecked());
        assertFalse(a.timingSwitch.isChecked());
        assertFalse(EyeProtectionPrefs.isProtectionEnabled(app));
        assertFalse(EyeProtectionPrefs.isTimingEnabled(app));
        assertTrue(filters().isEmpty());
        // A refused control must store nothing, add no filter and send no broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's click work run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings intent must carry a package: URI for this app.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void protectionPeriodRules() {
        EyeProtectionActivity a = open();
        // The cases pin a half-open window [start, end). A start after the end wraps past
        // midnight, and an equal start and end is always outside.
        String[][] cases = {
            // start, end, now, inside
            {"8:00", "18:00", "12:00", "true"}, {"8:00", "18:00", "8:00", "true"},
            {"8:00", "18:00", "18:00", "false"}, {"8:00", "18:00", "7:59", "false"},
            {"22:00", "6:00", "23:00", "true"}, {"22:00", "6:00", "3:00", "true"},
            {"22:00", "6:00", "12:00", "false"}, {"22:00", "6:00", "6:00", "false"},
            {"8:00", "8:00", "8:00", "false"}, {"8:00", "8:00", "12:00", "false"},
        };
        for (String[] c : cases) {
            EyeProtectionPrefs.setStartTime(app, c[0]);
            EyeProtectionPrefs.setEndTime(app, c[1]);
            String[] now = c[2].split(":");
            // The same activity is asked again after each change of prefs and clock, so
            // isInProtectionPeriod must read both fresh on every call.
            setClock(Integer.parseInt(now[0]), Integer.parseInt(now[1]));
            assertEquals(c[0] + "-" + c[1] + " at " + c[2],
                    Boolean.parseBoolean(c[3]), a.isInProtectionPeriod());
        }
    }
}
