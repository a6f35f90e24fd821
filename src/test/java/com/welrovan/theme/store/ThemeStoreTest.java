/*
 * Robolectric tests of the theme store against a local HTTP server that serves config.json and
 * previews from stubs/themeserver/data on a free port. setUp points the store at that server
 * through its preferences and clears the config cached in ThemeConfigService, so each test fetches
 * afresh. Loading runs off the main thread, so waitFor polls the condition while idling the main
 * looper to apply posted results. keepConfig can instead install a config text directly, and
 * ThemeLatestLoadTask can be run inline to parse a given config into the latest list.
 */
package com.welrovan.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.battery.util.ToastUtil;
import com.sun.net.httpserver.HttpServer;
import com.welrovan.theme.store.config.ThemeConfigService;
import com.welrovan.theme.store.util.ThemeLoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import launcher.launcher.note.R;
import themeserver.ThemeConfigServer;

/** The theme store run from ThemeTabActivity against the config server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

    private static final File DATA = new File("stubs/themeserver/data");
    /**
     * Theme names in the order the served config lists them; sort mode 2 is expected to keep this
     * order.
     */
    private static final List<String> CONFIG_ORDER = Arrays.asList("Sunset", "Ocean", "Forest", "Night", "Candy");

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, read back for the URL below.
        server = ThemeConfigServer.start(DATA, 0);
        // commit() writes synchronously, so the URL is in place before any activity opens.
        app.getSharedPreferences("store_pref_file", Context.MODE_PRIVATE).edit().putString("theme_config_url",
                "http://localhost:" + server.getAddress().getPort() + "/config.json").commit();
        keepConfig(null);
    }

    private static void keepConfig(String json) throws Exception {
        // Sets the private static configJson by reflection. Null clears the cached config; any
        // other text is what the store then reads as its config.
        Field kept = ThemeConfigService.class.getDeclaredField("configJson");
        kept.setAccessible(true);
        kept.set(null, json);
    }

    @After
    public void tearDown() {
        // Stops the server with no delay so the next test can start its own.
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 20 s. Each pass idles the main looper so posted load results
        // reach the views.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ThemeTabActivity openStore(boolean permission) {
        // Granting before the activity is built means its permission check passes at creation and
        // loading starts at once.
        if (permission) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
    }

    /** Read under the lock the load task fills and sorts the list with. */
    private static List<String> names(List<ThemeItem> themes) {
        List<String> names = new ArrayList<>();
        synchronized (themes) {
            // Copied, so later sorts or reloads cannot change the list a test compares.
            for (ThemeItem item : themes) names.add(item.name);
        }
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int color(ThemeTab tabs, int tab) {
        return ((TextView) tabs.getChildAt(tab).findViewById(R.id.textview)).getCurrentTextColor();
    }

    private static List<ThemeItem> latest(ThemeTabActivity activity) {
        return ((ThemeLatestView) activity.latestView).themes;
    }

    @Test
    public void openWithPermissionFillsLatestGridWithNamesAndPreviews() throws Exception {
        ThemeTabActivity activity = openStore(true);
        GridView grid = activity.latestView.findViewById(R.id.grid_view);
        // Waits for all five themes and for the grid to lay out cells, since previews are checked
        // per cell.
        waitFor(() -> grid.getAdapter().getCount() == 5 && grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            assertTrue(CONFIG_ORDER.contains(text(cell, R.id.theme_name)));
            // Previews arrive after the names, as BitmapDrawables set on each cell's image.
            waitFor(() -> preview(cell) != null);
        }
        // A config without its "themes" array leaves the list empty.
        new ThemeLatestLoadTask((ThemeLatestView) activity.latestView, "{\"layer_themes\":[]}").run();
        assertTrue(latest(activity).isEmpty());
    }

    private static Bitmap preview(View cell) {
        Drawable drawable = ((ImageView) cell.findViewById(R.id.theme_preview)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void withoutPermissionGotItAsksAndLoadsOnceGranted() throws Exception {
        ThemeTabActivity activity = openStore(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // With permission missing, nothing is fetched until the user agrees and the grant comes
        // back.
        assertNull(ThemeConfigService.getConfigJson());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by hand with the request's own code, as the system would after
        // the dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> names(latest(activity)).size() == 5);
    }

    private List<String> chooseSort(ThemeTabActivity activity, int mode) throws Exception {
        activity.findViewById(R.id.theme_sort).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking list position mode must dismiss the dialog and store that mode.
        dialog.getListView().performItemClick(null, mode, mode);
        assertFalse(dialog.isShowing());
        assertEquals(mode, ThemeLatestView.getSortMode(activity));
        // A new sort reloads the list, so this waits for the full five again.
        waitFor(() -> names(latest(activity)).size() == 5);
        return names(latest(activity));
    }

    @Test
    public void sortChoiceReordersLatestListInEachMode() throws Exception {
        ThemeTabActivity activity = openStore(true);
        waitFor(() -> names(latest(activity)).size() == 5);
        // Mode 1 gives a fixed order different from the config's, while mode 2 keeps the config
        // order.
        assertEquals(Arrays.asList("Forest", "Ocean", "Candy", "Sunset", "Night"), chooseSort(activity, 1));
        assertEquals(CONFIG_ORDER, chooseSort(activity, 2));
        List<String> shuffled = chooseSort(activity, 0);
        // Mode 0 shuffles, and a shuffle of five matches the config order with chance 1 in 120, so
        // up to ten more tries are allowed.
        for (int i = 0; shuffled.equals(CONFIG_ORDER); i++) {
            if (i == 10) fail("mode 0 never shuffled");
            shuffled = chooseSort(activity, 0);
        }
        // Whatever the order, mode 0 must keep the same five themes.
        assertEquals(new HashSet<>(CONFIG_ORDER), new HashSet<>(shuffled));
    }

    @Test
    public void tabClickAndSwipeSwitchPageIndicatorAndSortIcon() {
        ThemeTabActivity activity = openStore(true);
        ViewPager pager = activity.findViewById(R.id.viewpage);
        ThemeTab tabs = activity.findViewById(R.id.indicator_layout);
        View sort = activity.findViewById(R.id.theme_sort);
        int selected = activity.getColor(R.color.theme_text_color);
        // Clicking a tab's inner view must switch the pager, hide the sort button on page 1 and
        // colour that tab as selected.
        tabs.getChildAt(1).findViewById(R.id.theme_tab_rv).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, sort.getVisibility());
        assertEquals(selected, color(tabs, 1));
        // Changing the page from the pager side must update the tabs and sort button the same way.
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, sort.getVisibility());
        assertEquals(selected, color(tabs, 0));
        assertEquals(activity.getColor(R.color.theme_text_unselected_color), color(tabs, 1));
    }

    private ThemeEachCategoryActivity openCategory(String category) {
        // The category name travels in the "wallpaper_data" extra.
        Intent intent = new Intent(app, ThemeEachCategoryActivity.class).putExtra("wallpaper_data", category);
        return Robolectric.buildActivity(ThemeEachCategoryActivity.class, intent).setup().get();
    }

    private static int gridCount(ThemeEachCategoryActivity activity) {
        return ((GridView) activity.findViewById(R.id.photo_grid)).getAdapter().getCount();
    }

    @Test
    public void categoryTapOpensItsThemesAndBackCloses() throws Exception {
        ThemeTabActivity activity = openStore(true);
        ListView list = (ListView) activity.categoryView.getChildAt(0);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Nature", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Built from the intent the list click started, so the category activity gets exactly that
        // extra.
        ThemeEachCategoryActivity category = Robolectric.buildActivity(ThemeEachCategoryActivity.class, started).setup().get();
        assertEquals("Nature", text(category.getWindow().getDecorView(), R.id.wallpaper_each_category_title_text));
        assertEquals(3, gridCount(category));
        category.findViewById(R.id.finish_icon).performClick();
        assertTrue(category.isFinishing());
        // The extra matches a theme's first category whatever its case and surrounding spaces.
        assertEquals(3, gridCount(openCategory("  nATure ")));
        assertEquals(1, gridCount(openCategory("dark")));
        // Entries without previews or without a category leave the others listed.
        String odd = "{\"layer_themes\":[{\"theme_name\":\"A\",\"theme_preview\":[],\"category_name\":[\"Nature\"]}],"
                + "\"themes\":[{\"theme_name\":\"B\",\"category_name\":[]},{\"theme_name\":\"C\",\"category_name\":[\"Nature\"]}]}";
        keepConfig(odd);
        // Two grid items means A, which has an empty preview list, and C are both listed under
        // Nature, while B, with no category, is not.
        assertEquals(2, gridCount(openCategory("Nature")));
        ((ThemeCategoryView) activity.categoryView).update();
        // Refreshing categories from the same config leaves only Nature, since B adds none.
        assertEquals(1, list.getAdapter().getCount());
        new ThemeLatestLoadTask((ThemeLatestView) activity.latestView, odd).run();
        // The latest list takes entries from both arrays, so all three appear.
        assertEquals(3, latest(activity).size());
    }

    @Test
    public void serverDownTimesOutAndNoNetworkToasts() throws Exception {
        server.stop(0);
        openStore(true);
        // With the server stopped, the load shows a loading dialog and no toast until the timeout.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ThemeLoadingDialog);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNull(ShadowToast.getTextOfLatestToast());
        // After 5 s of main-looper time the loading dialog must close with a timeout toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(loading.isShowing());
        assertEquals("Time out, please check later", ShadowToast.getTextOfLatestToast());

        // No active network makes the store toast at once instead of trying to fetch.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openStore(true);
        waitFor(() -> "Network is not available, please check".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void installBroadcastsRefreshListsLeavingOutThemesOnDisk() throws Exception {
        ThemeTabActivity activity = openStore(true);
        waitFor(() -> names(latest(activity)).size() == 5);
        ThemeEachCategoryActivity category = openCategory("Nature");
        // A file named after a theme in the storage directory marks it as installed.
        File onDisk = new File(ToastUtil.storageDir + "Ocean");
        onDisk.getParentFile().mkdirs();
        assertTrue(onDisk.createNewFile());
        app.sendBroadcast(new Intent("com.welrovan.themeaction_installed_theme"));
        // The install broadcast refreshes both the latest list and the open category, each leaving
        // out Ocean.
        waitFor(() -> names(latest(activity)).size() == 4 && gridCount(category) == 2);
        assertFalse(names(latest(activity)).contains("Ocean"));
        onDisk.delete();
        app.sendBroadcast(new Intent("com.welrovan.themeaction_uninstalled_theme"));
        // Once the file is gone, the uninstall broadcast brings Ocean back to both lists.
        waitFor(() -> names(latest(activity)).size() == 5 && gridCount(category) == 3);
    }
}
