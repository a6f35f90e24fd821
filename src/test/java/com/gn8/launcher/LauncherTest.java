/*
 * Checks the home screen through full Launcher starts under Robolectric. The tests cover the
 * default workspace widgets, the dock and its wallpaper-based colour and insets, the stored
 * all-apps button in portrait and landscape, the all-apps dialog, the search bars and the
 * locked-desktop long press. Launchers started within one test share the favorites content
 * provider, so a later start rebinds what an earlier one stored and repairs rows changed behind
 * its back. Settings such as the search bar shape and the desktop lock are written to MMKV before
 * a start or a broadcast. Work posted by broadcasts is run by idling the main looper.
 */
package com.gn8.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.GridView;
import android.widget.TextClock;
import android.widget.TextView;

import com.gn8.launcher.dynamicui.ExtractedColors;
import com.gn8.launcher.setting.dock.DockShapeDrawable;
import com.gn8.launcher.widget.custom.SearchWidgetView;
import com.tencent.mmkv.MMKV;

import java.util.Calendar;

import launcher.launcher.note.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowViewConfiguration;
import org.robolectric.shadows.ShadowWallpaperManager;

/** The home screen's jobs, each started from the Launcher activity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** Wallpaper colours from the wallpaper bitmap set in the test (Robolectric has none). */
    @Implements(WallpaperManager.class)
    public static class WallpaperColorsShadow extends ShadowWallpaperManager {
        /**
         * Builds the colours from the pixel at (0, 0) of the bitmap set for that wallpaper,
         * passing no secondary or tertiary colour.
         */
        @Implementation
        protected WallpaperColors getWallpaperColors(int which) {
            return new WallpaperColors(Color.valueOf(getBitmap(which).getPixel(0, 0)), null, null);
        }
    }

    /**
     * Each call builds and resumes a fresh Launcher, and every such Launcher reads the same
     * favorites store.
     */
    private static Launcher start() {
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    /**
     * Reads the child placed at column x, row y of the dock's cell layout.
     */
    private static View dockCell(Launcher home, int x, int y) {
        return ((Hotseat) home.findViewById(R.id.hotseat)).getLayout().getChildAt(x, y);
    }

    /** The cell of the one stored dock row. */
    private static String storedDockCell(Launcher home) {
        // Container -101 selects dock rows, and exactly one must exist, which is the all-apps
        // button.
        try (Cursor c = home.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] {"cellX", "cellY"}, "container = ?", new String[] {"-101"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToNext();
            return c.getInt(0) + "," + c.getInt(1);
        }
    }

    private static String next(Launcher home) {
        return shadowOf(home).getNextStartedActivity().getAction();
    }

    /**
     * A 4x4 bitmap filled with one colour, so any pixel the shadow reads gives that colour.
     */
    private static void setWallpaper(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        WallpaperManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setBitmap(bitmap);
    }

    @Test
    @Config(shadows = WallpaperColorsShadow.class)
    public void homeScreenShowsWidgetsAndDock() throws Exception {
        setWallpaper(Color.RED);
        Launcher home = start();
        Workspace workspace = home.mWorkspace;
        // The default workspace grid is 5x5, with the clock spanning four cells of one row as
        // child 0 and the search widget as child 1.
        assertEquals("5x5", workspace.mCountX + "x" + workspace.mCountY);
        TextClock clock = (TextClock) workspace.getChildAt(0);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) clock.getLayoutParams();
        assertEquals("4x1", lp.cellHSpan + "x" + lp.cellVSpan);
        clock.onVisibilityAggregated(true); // as a shown window does; Robolectric's stays GONE
        assertTrue(clock.getText().toString().matches("\\d+:\\d\\d.*"));
        assertTrue(workspace.getChildAt(1) instanceof SearchWidgetView);

        Hotseat dock = home.findViewById(R.id.hotseat);
        assertEquals(5, dock.getLayout().mCountX);
        assertTrue(dock.getBackground() instanceof DockShapeDrawable);
        // The dock's background colour follows the wallpaper, and after a wallpaper-changed
        // broadcast and an idle it follows the new one.
        assertEquals(Color.RED, dock.getBackgroundDrawableColor());
        setWallpaper(Color.BLUE);
        home.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLUE, dock.getBackgroundDrawableColor());
        dock.updateColor(new ExtractedColors(home), false);
        assertTrue(dock.getBackground() instanceof DockShapeDrawable);

        // Without a permanent menu key, the bottom inset counts as a navigation bar.
        ShadowViewConfiguration.setHasPermanentMenuKey(false); // Robolectric's default is true
        int height = dock.getLayoutParams().height;
        // Insets of 24 at the top and 48 at the bottom make the dock 48 taller, pad the workspace
        // top by 24, and pad its bottom by the dock's new height.
        home.findViewById(R.id.drawer_layout).dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, 24, 0, 48)).build());
        assertEquals(height + 48, dock.getLayoutParams().height);
        assertEquals(24, workspace.getPaddingTop());
        assertEquals(height + 48, workspace.getPaddingBottom());
    }

    @Test
    public void allAppsButtonIsStoredAndBoundAgainAfterRestart() {
        Launcher home = start();
        assertTrue(dockCell(home, 2, 0) instanceof BubbleTextView);
        // The all-apps button is stored at column 2 of the dock's row 0, the middle of five.
        assertEquals("2,0", storedDockCell(home));

        // A second start binds the button from the stored row rather than adding another one.
        Launcher again = start();
        dockCell(again, 2, 0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2,0", storedDockCell(again));

        // With no selection, the update moves every favorites row to column 5, which is outside
        // the five columns 0 to 4. The next start puts the button back at 2,0.
        ContentValues outside = new ContentValues();
        outside.put("cellX", 5);
        home.getContentResolver().update(LauncherSettings.Favorites.CONTENT_URI, outside, null, null);
        start();
        assertEquals("2,0", storedDockCell(home));
    }

    @Test
    @Config(qualifiers = "land")
    public void verticalDockFillsItsColumnFromTheBottom() {
        Launcher home = start();
        Hotseat dock = home.findViewById(R.id.hotseat);
        // In landscape the dock is one column of five rows. The button sits in the middle cell,
        // 0,2, the search bar is absent, and a restart keeps the same cell.
        assertEquals("1x5", dock.getLayout().mCountX + "x" + dock.getLayout().mCountY);
        assertTrue(dockCell(home, 0, 2) instanceof BubbleTextView);
        assertEquals("0,2", storedDockCell(home));
        assertNull(dock.findViewById(R.id.search_button_container));
        assertEquals("0,2", storedDockCell(start()));
    }

    @Test
    public void allAppsListStartsAnAppAndBackClosesIt() {
        Launcher home = start();
        dockCell(home, 2, 0).performClick();
        // The click is logged under the "UserEvent" tag with its cell and container type.
        assertTrue(ShadowLog.getLogsForTag("UserEvent").get(0).msg.endsWith("cell 2,0 in container type 2"));
        Dialog list = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // The dialog's grid lists launchable apps, and the first entry is this app's own label.
        assertEquals("Note Launcher", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        grid.performItemClick(null, 0, 0);
        assertEquals(Launcher.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        list.onBackPressed();
        assertFalse(list.isShowing());
    }

    @Test
    public void dockSearchBarSearchesAndListens() {
        Launcher home = start();
        Hotseat dock = home.findViewById(R.id.hotseat);
        // The dock's search area starts a global search, and its voice button starts a web-search
        // recognizer.
        dock.findViewById(R.id.search_button_container).performClick();
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, next(home));
        dock.findViewById(R.id.voice_button_container).performClick();
        assertEquals(RecognizerIntent.ACTION_WEB_SEARCH, next(home));
    }

    /**
     * Stores the shape in MMKV, tells the launcher through the "search_style_action" broadcast,
     * idles so the bar restyles, and returns workspace child 1.
     */
    private static SearchWidgetView restyle(Launcher home, int shape) {
        MMKV.defaultMMKV().putInt("ui_desktop_search_bar_background", shape);
        home.sendBroadcast(new Intent("search_style_action"));
        shadowOf(Looper.getMainLooper()).idle();
        return (SearchWidgetView) home.mWorkspace.getChildAt(1);
    }

    /**
     * One character per content view, in the order search, g-style and no-background: "1" if
     * VISIBLE, "0" otherwise.
     */
    private static String shown(View bar) {
        String s = "";
        for (int id : new int[] {R.id.search_content, R.id.search_g_content, R.id.search_no_bg_content}) {
            s += bar.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
        }
        return s;
    }

    @Test
    public void desktopSearchBarFollowsItsShape() {
        Launcher home = start();
        SearchWidgetView bar = restyle(home, 2);
        // Shape 2 shows the plain search content.
        assertEquals("100", shown(bar));
        bar.findViewById(R.id.search_content).performClick();
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, next(home));
        bar.findViewById(R.id.voice_button).performClick();
        assertEquals(RecognizerIntent.ACTION_WEB_SEARCH, next(home));

        Calendar now = Calendar.getInstance();
        String[] months = home.getResources().getStringArray(R.array.short_months);
        restyle(home, 4);
        // Shape 4 shows the date style, with the year and the short month name from the app's own
        // array, and its date opens an ACTION_VIEW intent.
        assertEquals("010", shown(bar));
        assertEquals(now.get(Calendar.YEAR) + " " + months[now.get(Calendar.MONTH)],
                ((TextView) bar.findViewById(R.id.year_week)).getText().toString());
        bar.findViewById(R.id.search_date).performClick();
        assertEquals(Intent.ACTION_VIEW, next(home));
        // Taken off the workspace and put back, the bar (inflated with shape 1) still gets the
        // date and style broadcasts.
        ViewGroup.LayoutParams lp = bar.getLayoutParams();
        home.mWorkspace.removeView(bar);
        home.mWorkspace.addView(bar, 1, lp);
        TextView day = bar.findViewById(R.id.month_day);
        // The day is marked stale so the assertion proves the date broadcast rewrote it.
        day.setText("stale");
        home.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("stale".equals(day.getText().toString()));

        restyle(home, 5);
        // Shape 5 shows the bar without a background, and its box opens a dialog. Shape 6 hides
        // all three contents.
        assertEquals("001", shown(bar));
        bar.findViewById(R.id.search_no_bg_box).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        restyle(home, 6);
        assertEquals("000", shown(bar));
    }

    @Test
    public void longPressOnLockedDockShowsTheLockDialogOnce() {
        MMKV.defaultMMKV().putBoolean("ui_desktop_lock_desktop", true);
        Launcher home = start();
        Hotseat dock = home.findViewById(R.id.hotseat);
        // When locked, the dock does not intercept a down event, but a long press on it is still
        // consumed.
        assertFalse(dock.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        assertTrue(dock.getLayout().performLongClick());
        home.mWorkspace.getChildAt(1).findViewById(R.id.search_content).performLongClick();
        // The long presses on the dock and on the search bar open only one lock dialog between
        // them.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the dialog clears the flag, so a later long press can open it again.
        assertFalse(home.isAlreadyOpenLockDialog);
    }
}
