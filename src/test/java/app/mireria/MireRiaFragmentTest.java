/*
 * Drives the junk cleaner end to end under Robolectric. Each test lays files on the emulated
 * external storage, starts StorageManageActivity, then reads results back from the fragment's
 * adapter, its views, toasts, the file system and the "Scan_Trash" preferences. setUp registers
 * two packages with the package manager before any activity starts, so that folders named after
 * them can be grouped as app leftovers. scan() must run before anything reads the adapter, because
 * the adapter only appears once the background scan has finished. The checked total is kept in the
 * static MireRiaFragment.selectedSize, and every test has to start an activity, because tearDown
 * destroys the controller.
 */
package app.mireria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.mireria.core.ExpandableAdapter;

import com.welrovan.sidebar.StorageManageActivity;

import launcher.launcher.note.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The junk cleaner's jobs, run from StorageManageActivity on files put on external storage. */
@RunWith(RobolectricTestRunner.class)
public class MireRiaFragmentTest {
    /**
     * Bytes in one mebibyte, used to build the big-file sizes.
     */
    static final long MB = 1024 * 1024;
    private File root;
    private ActivityController<StorageManageActivity> controller;
    private MireRiaFragment fragment;

    @Before
    public void setUp() {
        // Robolectric's emulated external storage, which is the root the scan walks and the base
        // of every fixture path.
        root = Environment.getExternalStorageDirectory();
        // The packages are installed before start(), so the fragment can match their folders when
        // it scans.
        for (String app : new String[] {"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    @After
    public void tearDown() {
        // controller is only set by start(), so a test that never starts the activity would fail
        // here with a null pointer.
        controller.destroy();
    }

    /**
     * setLength gives the file an exact byte size without writing content, so a size of 0 yields
     * an empty file and 10 * MB yields a big one. Missing parent folders are created first.
     * JunkCollectorTest also uses this helper through a static import.
     */
    public static File file(File root, String path, long size) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /**
     * Polls up to 2000 times, idling the main looper and then sleeping 10 ms each round, which is
     * about 20 s before "timed out" fails the test. Idling is needed because background work posts
     * its results to the main looper.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 2000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * setup() runs the activity through create, start, resume and visible, and the fragment is
     * then found as the holder of the content container.
     */
    private void start() {
        controller = Robolectric.buildActivity(StorageManageActivity.class).setup();
        fragment = (MireRiaFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Looks the view up in the activity each time, so the result reflects the fragment's current
     * view after it has been rebuilt.
     */
    private View view(int id) {
        return controller.get().findViewById(id);
    }

    /**
     * The sizes are chosen so each group sums to a distinct total: the cache file gives 500; the
     * log, empty file, thumbnail and tmp give 100+0+200+300=600; the two APKs give 850; the two
     * movies give 21 MB; the package-named folder gives 2000; and the two MicroMsg folders give
     * 600+700=1300.
     */
    private ExpandableAdapter scan() throws Exception {
        file(root, "Download/a.log", 100);
        file(root, "Download/empty.txt", 0);
        new File(root, "Download/old").mkdirs();
        file(root, "DCIM/.thumbnails/t.jpg", 200);
        file(root, "Download/x.tmp", 300);
        file(root, "Download/a.apk", 400);
        file(root, "Download/b.apk", 450);
        file(root, "Movies/big1.mp4", 10 * MB);
        file(root, "Movies/big2.mp4", 11 * MB);
        file(root, "Android/data/com.tencent.mm/cache/c.bin", 500);
        file(root, "tencent/MicroMsg/xlog/1.xlog", 600);
        file(root, "tencent/MicroMsg/CheckResUpdate/r.dat", 700);
        file(root, "tencent/MobileQQ/log/q.dat", 2000);
        start();
        // Before the scan result arrives, before_list shows four placeholder rows.
        assertEquals(4, ((android.widget.ListView) view(R.id.before_list)).getAdapter().getCount());
        await(() -> fragment.expandableAdapter != null);
        return fragment.expandableAdapter;
    }

    /**
     * Clicks the row's junk_check box, the same toggle a user taps.
     */
    private static void check(View row) {
        row.findViewById(R.id.junk_check).performClick();
    }

    @Test
    public void scanListsEachGroupThenTheAppLeftovers() throws Exception {
        ExpandableAdapter adapter = scan();
        // Once the groups are shown, the placeholder list is hidden.
        assertEquals(View.GONE, view(R.id.before_list).getVisibility());
        assertEquals(6, adapter.getGroupCount());
        long[] sizes = {500, 600, 850, 21 * MB, 2000, 1300};
        int[] counts = {1, 4, 2, 2, 1, 2};
        for (int g = 0; g < 6; g++) {
            assertEquals(sizes[g], adapter.getGroup(g).size);
            assertEquals(counts[g], adapter.getChildrenCount(g));
        }
        // The child order follows the order the files were classified in, not their size.
        long[] temp = {100, 0, 200, 300};
        for (int i = 0; i < 4; i++) {
            assertEquals(temp[i], adapter.getChild(1, i).getSize());
        }
        // Child 0 of the big-file group is the 11 MB movie, so the larger file comes first.
        assertEquals(11 * MB, adapter.getChild(3, 0).getSize());
        for (int g = 4; g < 6; g++) {
            // Both leftover groups take their title from the package name of their first entry.
            assertEquals(adapter.getGroup(g).title, adapter.getChild(g, 0).getFileRecord().getPackageName());
        }
        // Leftover entries are whole folders, with paths relative to the storage root and starting
        // with a slash.
        assertEquals("/tencent/MicroMsg/CheckResUpdate", adapter.getChild(5, 0).getFileRecord().getPath());
        // The header total is the sum of all six groups: 21 MB plus 500+600+850+2000+1300 = 5250
        // bytes.
        assertTrue(((TextView) view(R.id.all_size)).getText().toString().contains(fragment.sizeFormatter.formatSize(21 * MB + 5250)));
    }

    @Test
    public void cleanDeletesOnlyTheCheckedFiles() throws Exception {
        ExpandableAdapter adapter = scan();
        // Checks all of group 0 through its header, then single children in groups 1, 2, 3 and 5.
        check(adapter.getGroupView(0, false, null, null));
        check(adapter.getChildView(1, 0, false, null, null));
        check(adapter.getChildView(2, 0, false, null, null));
        check(adapter.getChildView(3, 1, false, null, null));
        check(adapter.getChildView(5, 1, false, null, null));
        // The two APKs have no fixed order, so the name of the checked one is read back and the
        // expected sizes follow from it.
        String apk = adapter.getChild(2, 0).getName();
        // The sum is 500 (group 0) + 100 (a.log) + the APK size + 10 MB (big1, child 1) + 600 (the
        // xlog folder).
        long selected = 500 + 100 + (apk.equals("a.apk") ? 400 : 450) + 10 * MB + 600;
        assertEquals(selected, MireRiaFragment.selectedSize);
        view(R.id.clean_all).performClick();
        // The clean runs in the background, and its result toast is the signal that it has
        // finished.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Cleaned " + fragment.sizeFormatter.formatSize(selected), ShadowToast.getTextOfLatestToast());

        String[] gone = {"Android/data/com.tencent.mm/cache/c.bin", "Download/a.log", "Download/" + apk,
                "Movies/big1.mp4", "tencent/MicroMsg/xlog"};
        String[] kept = {"Download/x.tmp", "DCIM/.thumbnails/t.jpg", "Download/" + (apk.equals("a.apk") ? "b.apk" : "a.apk"),
                "Movies/big2.mp4", "tencent/MicroMsg/CheckResUpdate/r.dat", "tencent/MobileQQ/log/q.dat", "Download/empty.txt"};
        for (String path : gone) {
            assertFalse(path, new File(root, path).exists());
        }
        for (String path : kept) {
            assertTrue(path, new File(root, path).exists());
        }
        // Each group's size drops by the removed entries: group 1 goes from 600 to 500, and group
        // 5 from 1300 to 700.
        assertEquals(0, adapter.getChildrenCount(0));
        assertEquals(500, adapter.getGroup(1).size);
        assertEquals(1, adapter.getChildrenCount(2));
        assertEquals(11 * MB, adapter.getGroup(3).size);
        assertEquals(700, adapter.getGroup(5).size);
        // The condition is false while the counter reads 0 to 20, so the looper is idled 21 times,
        // about 210 ms, before the preferences are read.
        int[] ticks = {0};
        await(() -> ticks[0]++ > 20);
        // A finished clean stores trash_state as true and a positive trash_date in "Scan_Trash".
        SharedPreferences prefs = fragment.getContext().getSharedPreferences("Scan_Trash", 0);
        assertTrue(prefs.getBoolean("trash_state", false));
        assertTrue(prefs.getLong("trash_date", 0) > 0);
    }

    @Test
    public void wholeGroupCleanKeepsTheListShownUntilItIsTold() throws Exception {
        ExpandableAdapter adapter = scan();
        ExpandableListView list = (ExpandableListView) view(R.id.expandable_list);
        // System-cache entries are cleaned only with their group, so they have no box of their own.
        assertEquals(View.INVISIBLE, adapter.getChildView(0, 0, false, null, null).findViewById(R.id.junk_check).getVisibility());
        // Other groups' entries keep their own checkbox.
        assertEquals(View.VISIBLE, adapter.getChildView(1, 0, false, null, null).findViewById(R.id.junk_check).getVisibility());
        // Groups 0 to 4 are expanded and checked through their headers; group 5 is left out, so
        // its files must survive.
        for (int g = 0; g < 5; g++) {
            list.expandGroup(g);
            check(adapter.getGroupView(g, true, null, null));
        }
        // The selection is the first five group totals: 500 + 600 + 850 + 21 MB + 2000.
        long selected = 500 + 600 + 850 + 21 * MB + 2000;
        assertEquals(selected, MireRiaFragment.selectedSize);
        // The task's two halves are called directly, so a layout can run between the list changes
        // and the adapter being told about them.
        MireRiaFragment.CleanTask clean = fragment.new CleanTask();
        clean.doInBackground();
        // The list lays out while the clean has changed the lists but not yet told the adapter.
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        clean.onPostExecute(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cleaned " + fragment.sizeFormatter.formatSize(selected), ShadowToast.getTextOfLatestToast());
        String[] gone = {"Android/data/com.tencent.mm/cache/c.bin", "Download/a.log", "DCIM/.thumbnails/t.jpg",
                "Download/x.tmp", "Download/a.apk", "Download/b.apk", "Movies/big1.mp4", "Movies/big2.mp4",
                "tencent/MobileQQ/log/q.dat"};
        for (String path : gone) {
            assertFalse(path, new File(root, path).exists());
        }
        // Both MicroMsg folders are still there, because group 5 was never checked.
        assertTrue(new File(root, "tencent/MicroMsg/xlog/1.xlog").exists());
        assertTrue(new File(root, "tencent/MicroMsg/CheckResUpdate/r.dat").exists());
        // After the clean, the adapter holds five groups instead of six.
        assertEquals(5, adapter.getGroupCount());
        assertTrue(fragment.getContext().getSharedPreferences("Scan_Trash", 0).getBoolean("trash_state", false));
    }


    @Test
    public void stopShowsTheListAndCleanAsksForASelection() throws Exception {
        // Held AsyncTasks are queued and never run, so the scan never finishes and the screen
        // stays in its pre-scan state.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        start();
        // Its view made again, the screen lists the four groups once.
        controller.get().getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        controller.get().getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(4, ((android.widget.ListView) view(R.id.before_list)).getAdapter().getCount());
        // The first press, made before any scan result, stops the scan: no toast is shown, the
        // adapter is created with at least four selectable groups, and the button becomes "Clean".
        view(R.id.clean_all).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(fragment.expandableAdapter.selectedGroups.length >= 4);
        assertEquals(View.GONE, view(R.id.before_list).getVisibility());
        assertEquals("Clean", ((TextView) view(R.id.clean_all)).getText().toString());
        // The second press finds nothing checked, so it only asks for a selection.
        view(R.id.clean_all).performClick();
        assertEquals("Select something to clean first", ShadowToast.getTextOfLatestToast());
    }
}
