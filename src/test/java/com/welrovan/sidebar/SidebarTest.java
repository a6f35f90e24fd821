/*
 * Robolectric tests that open the Launcher, slide its left drawer open and check the sidebar's six
 * sections: tools, favourites, memory, storage, battery and news. open() sends a sticky battery
 * broadcast before the Launcher is built, so the battery section reads 40% and charging. send()
 * and open() idle the main looper after acting, so receivers and posted work finish before each
 * assertion. Apps are installed as launchable activities in the shadow package manager, which lets
 * favourites resolve labels and start components.
 */
package com.welrovan.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.battery.battery.BatteryActivity;
import com.gn8.launcher.Launcher;
import com.tencent.mmkv.MMKV;

import launcher.launcher.note.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;

/** The sidebar as the user opens it from the home screen's left-edge drawer. */
@RunWith(RobolectricTestRunner.class)
public class SidebarTest {
    private Launcher home;
    private DrawerLayout drawer;
    private LinearLayout sections;

    private void open() {
        // Sent before the Launcher exists, so the battery section can read this sticky value when
        // it registers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        home = Robolectric.buildActivity(Launcher.class).setup().get();
        drawer = home.findViewById(R.id.drawer_layout);
        // Opened without animation, then idled, so the sidebar is laid out before sections are
        // read.
        drawer.openDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        sections = home.findViewById(R.id.sider_list);
    }

    private void send(Intent intent) {
        home.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // Each call takes the next started activity off the shadow's queue, so consecutive calls
        // match consecutive clicks.
        return shadowOf(home).getNextStartedActivity();
    }

    private View section(int i) {
        return sections.getChildAt(i);
    }

    private String figure(int i) {
        return ((TextView) section(i).findViewById(R.id.sidebar_info)).getText().toString();
    }

    private TextView item(int section, int i) {
        // Reads laid-out RecyclerView children, so only items already bound are reachable.
        return (TextView) ((RecyclerView) section(section)).getChildAt(i);
    }

    /**
     * Registers an activity with a MAIN/LAUNCHER filter and a fixed label, so it resolves as a
     * launchable app called label.
     */
    private static ComponentName install(String pkg, String label) {
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ActivityInfo info = pm.addActivityIfNotPresent(app);
        info.nonLocalizedLabel = label;
        pm.addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(app, filter);
        return app;
    }

    @Test
    public void openShowsToolsThenSectionsInOrder() {
        open();
        // Six sections are expected in this order: tools, favourites, memory, storage, battery and
        // news.
        assertEquals(6, sections.getChildCount());
        String[] labels = {"Music", "Camera", "Calculator", "Alarm", "Eye protection"};
        assertEquals(5, ((RecyclerView) section(0)).getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(labels[i], item(0, i).getText().toString());
            // A non-empty top drawable bound means each tool's icon was sized.
            assertFalse(item(0, i).getCompoundDrawables()[1].getBounds().isEmpty());
        }
        assertEquals(0, ((RecyclerView) section(1)).getAdapter().getItemCount());
        assertTrue(figure(2).startsWith("Memory: "));
        assertTrue(figure(3).startsWith("Storage: "));
        assertTrue(figure(4).startsWith("Battery: "));
        assertEquals("News: no feed in this build", ((TextView) section(5)).getText().toString());
    }

    @Test
    public void toolsStartTheirAppsAndEyeToolShowsProtection() {
        // Set before opening so the eye tool starts activated.
        EyeProtectionPrefs.setProtectionEnabled(RuntimeEnvironment.getApplication(), true);
        open();
        item(0, 0).performClick();
        // Music and calculator are started through a selector carrying the app category, not by
        // action.
        assertTrue(started().getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));
        item(0, 1).performClick();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, started().getAction());
        item(0, 2).performClick();
        assertTrue(started().getSelector().hasCategory(Intent.CATEGORY_APP_CALCULATOR));
        item(0, 3).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, started().getAction());
        item(0, 4).performClick();
        assertEquals(EyeProtectionActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(item(0, 4).isActivated());
        // A protection-off broadcast must clear the eye tool's activated state.
        send(new Intent("action_update_tools_view_eye_protection").putExtra("eyeProtection", false));
        assertFalse(item(0, 4).isActivated());
    }

    @Test
    public void favouritesRoundTripThroughStoreShowAndStart() {
        ComponentName notes = install("com.example.notes", "Notes");
        ComponentName mail = install("com.example.mail", "Mail");
        open();
        SidebarContainerView.saveFavorites(new ArrayList<>(Arrays.asList(notes, mail)));
        // Favourites are stored as flattened component names, each followed by ";;".
        assertEquals("com.example.notes/com.example.notes.Main;;com.example.mail/com.example.mail.Main;;",
                MMKV.mmkvWithID("sidebar_pref").getString("sidebar_favorites", null));
        // The update broadcast makes the sidebar reload favourites from the store.
        send(new Intent("action_update_sidebar"));
        assertEquals(2, ((RecyclerView) section(1)).getChildCount());
        assertEquals("Notes", item(1, 0).getText().toString());
        assertEquals("Mail", item(1, 1).getText().toString());
        item(1, 0).performClick();
        assertEquals(notes, started().getComponent());
    }

    @Test
    public void savedToolsMigrateToFavouritesOnce() {
        install("com.example.notes", "Notes");
        MMKV store = MMKV.mmkvWithID("sidebar_pref");
        // Old saved_tool_N entries hold app labels; only a label matching an installed app moves
        // into favourites.
        store.putString("saved_tool_0", "Notes");
        store.putString("saved_tool_4", "Uninstalled");
        open();
        assertEquals(1, ((RecyclerView) section(1)).getChildCount());
        assertEquals("Notes", item(1, 0).getText().toString());
        assertEquals("com.example.notes/com.example.notes.Main;;", store.getString("sidebar_favorites", null));
        // Both old keys are removed, including the unmatched one, so the migration does not run
        // again.
        assertFalse(store.contains("saved_tool_0"));
        assertFalse(store.contains("saved_tool_4"));
    }

    @Test
    public void memoryShowsUsageAndBoostFreesBackgroundApps() {
        install("com.example.notes", "Notes");
        ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4_000_000_000L;
        info.availMem = 1_000_000_000L;
        shadowOf(am).setMemoryInfo(info);
        open();
        // Used is total minus available: 4.0 − 1.0 = 3.0 GB, counted in units of 10^9 bytes.
        assertEquals("Memory: 3.0 GB used of 4.0 GB", figure(2));
        info.availMem = 2_500_000_000L;
        section(2).findViewById(R.id.memory_boost).performClick();
        // The boost is expected to kill background processes of the installed package, and the
        // shadow records that package.
        assertEquals("com.example.notes", shadowOf(am).getBackgroundPackage());
        // The figure is re-read after the boost: 4.0 − 2.5 = 1.5 GB.
        assertEquals("Memory: 1.5 GB used of 4.0 GB", figure(2));
    }

    @Test
    public void storageShowsUsageAndOpensCleaner() {
        // 1000 blocks with 250 available on the data directory, at Robolectric's 4096-byte block
        // size.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        open();
        // Total is 1000 × 4096 = 4,096,000 B, shown as 4.1 MB; used is 750 × 4096 = 3,072,000 B,
        // shown as 3.1 MB.
        assertEquals("Storage: 3.1 MB used of 4.1 MB", figure(3));
        section(3).performClick();
        assertEquals(StorageManageActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void batteryShowsLevelAndOpensSaver() {
        open();
        assertEquals("Battery: 40%, charging", figure(4));
        section(4).performClick();
        assertEquals(BatteryActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void updateDropsSwitchedOffSectionAndHomeClosesPanel() {
        open();
        // Switching the memory section off takes effect only on the next update broadcast.
        MMKV.mmkvWithID("sidebar_pref").putBoolean("showMemoryClean", false);
        send(new Intent("action_update_sidebar"));
        assertEquals(5, sections.getChildCount());
        assertNull(sections.findViewById(R.id.memory_boost));
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Closing system dialogs, as pressing home does, must shut the drawer.
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }
}
