/*
 * Scans storage for junk in several categories: system cache entries, log, empty, pre and tmp
 * files, APK files, big files, and leftover files of installed apps. It shows progress in a
 * four-row list, then shows the results in an expandable list where the user selects items to
 * delete. onCreateView builds the four fixed groups and starts three workers: a thread running
 * loadCaches, a ScanTask, and the cache scanner's task. Finished stages report to UiHandler as
 * messages 1 to 4. When all four are in, or the user presses the button early, setupList builds
 * the children, adds one group per app and installs the ExpandableAdapter. CleanTask then deletes
 * the selected items and rebuilds the lists; per-category byte totals live in static fields shared
 * by all these steps.
 */
package app.mireria;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.mireria.core.CacheEntry;
import app.mireria.core.CacheScanner;
import app.mireria.core.ExpandableAdapter;
import app.mireria.core.FileRecord;
import app.mireria.core.JunkCollector;
import app.mireria.core.JunkItem;
import app.mireria.core.SizeFormatter;
import app.mireria.core.TrashItem;

import com.battery.database.TrashDatabase;
import com.battery.util.StorageHelper;
import com.battery.util.ToastUtil;

import launcher.launcher.note.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 清理垃圾
 */
public class MireRiaFragment extends Fragment implements CacheScanner.ScanListener {

    /**
     * Singleton helper; onCreateView asks it for the storage root that may become
     * customStorageDir.
     */
    static StorageHelper storageHelper = StorageHelper.getInstance();

    // static
    public static File customStorageDir;
    /**
     * Static, so a root found by one fragment instance stays visible to later instances until it
     * is replaced.
     */
    static StorageHelper.StorageRoot storageRoot;
    /**
     * onCreateView resets it to 0, and ScanTask sets it to the length of the custom directory's
     * absolute path just before scanning that directory.
     */
    public static int rootPathLength;

    /**
     * Byte totals per category. onCreateView zeroes them, the build methods and loadCaches add to
     * them, and CleanTask lowers them; their sum is what the summary shows as cleanable.
     */
    public static long appCacheSize, systemCacheSize, bigFileSize, tempFileSize, apkFileSize;
    /**
     * Loaded only when null and static, so later fragment instances reuse the app list from the
     * first load instead of asking the package manager again.
     */
    static List<ApplicationInfo> installedApps;
    /**
     * Stays null until setupList runs; both UiHandler and the button test it for null, so
     * setupList runs at most once per view.
     */
    ExpandableAdapter expandableAdapter;
    private ScanTask scanTask;
    private Button cleanButton;
    private ListView beforeList;
    private ExpandableListView resultList;
    private TextView allSizeText, selectSizeText;
    /**
     * Drives the progress list shown during the scan; it reads scanSnapshot, not groupData.
     */
    GroupAdapter groupAdapter;
    /**
     * A Handler made with no arguments binds to the looper of the thread that constructs the
     * fragment. Worker threads and timers send to it so that view updates run on that thread.
     */
    final UiHandler uiHandler = new UiHandler();
    /**
     * Static formatted total that summaryUpdater rewrites on each run and also saves to
     * preferences.
     */
    public static String cleanableSize = "0B";
    /**
     * Editor for the "Scan_Trash" preferences, where the last scan time, size and cleaned state
     * are kept.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Grows by selectedSize after each clean; any nonzero value makes summaryUpdater store
     * trash_state as true.
     */
    private long totalCleaned = 0L;
    /**
     * Set while sortCacheEntries is sorting, so a second call that arrives meanwhile returns
     * without sorting.
     */
    private boolean sorting;
    /**
     * System cache entries, copied in by setCacheEntries or by the button, and sorted largest
     * first.
     */
    private List<CacheEntry> cacheEntries = new ArrayList<>();
    /**
     * Leftover app files read from the trash database; only rows whose path measured more than 0
     * bytes are added.
     */
    private List<FileRecord> fileRecords = new ArrayList<>();
    private SharedPreferences prefs;
    //数据源
    private List<Map<String, GroupInfo>> groupData = new ArrayList<>();
    /**
     * Holds the same four fixed group maps as groupData at start, but never gains app groups. The
     * progress list therefore keeps exactly four rows, matching groupIcons and
     * GroupAdapter.completed.
     */
    private List<Map<String, GroupInfo>> scanSnapshot = new ArrayList<>();
    /**
     * Filled by loadCaches with one group per app that has leftovers; CleanTask later reuses it as
     * a scratch list of app groups to remove.
     */
    private List<Map<String, GroupInfo>> appGroups = new ArrayList<>();
    /**
     * Child lists per fixed group; each row map uses one key: "cache", "temp", "apk" or "big".
     */
    private List<Map<String, JunkItem>> cacheChildren = new ArrayList<>();
    private List<Map<String, JunkItem>> tempChildren = new ArrayList<>();
    private List<Map<String, JunkItem>> apkChildren = new ArrayList<>();
    private List<Map<String, JunkItem>> bigChildren = new ArrayList<>();
    /**
     * One child list per app group, each row keyed "otherCache". loadCaches sorts it and appGroups
     * with separate comparators before setupList appends them.
     */
    private List<List<Map<String, JunkItem>>> appChildren = new ArrayList<>();
    /**
     * Kept index-aligned with groupData: 0 system cache, 1 temp, 2 APK, 3 big files, then app
     * groups from 4. CleanTask and the adapter both rely on this alignment.
     */
    private List<List<Map<String, JunkItem>>> childData = new ArrayList<>();
    /**
     * Scratch list of whole app child lists that CleanTask drops from childData.
     */
    private List<List<Map<String, JunkItem>>> removedChildren = new ArrayList<>();
    private CacheScanner cacheScanner;
    private TextView scanPathText;
    /**
     * Static text for display: refreshView shows the app being scanned, and summaryUpdater shows
     * the file being deleted.
     */
    public static String scanningAppName, currentFileName;
    private Timer refreshTimer, progressTimer;
    private TimerTask refreshTask, progressTask;
    private JunkCollector junkCollector;
    public SizeFormatter sizeFormatter;
    /**
     * scanPhase is true until the scan ends or the user stops it; while false, loadCaches skips
     * the remaining apps. cleaning is true only during CleanTask, so the summary shows the current
     * file.
     */
    private boolean scanPhase = true, cleaning = false;
    /**
     * Prefix for the relative paths stored in the trash database; File plus String concatenates
     * the file's path text. For example, root /sdcard with path /foo/cache checks
     * /sdcard/foo/cache.
     */
    private File externalRoot = Environment.getExternalStorageDirectory();
    /**
     * Bytes the user has selected. The button refuses to clean while it is 0, CleanTask adds it to
     * totalCleaned, and onPostExecute resets it.
     */
    public static long selectedSize;
    /**
     * Picks which database column holds the display name: 1 when the country is CN, 2 otherwise.
     */
    private boolean chinaLocale = false;
    /**
     * Indexed by row position in GroupAdapter.getView, so its four entries must match the four
     * fixed groups in order.
     */
    private int[] groupIcons = {
            R.drawable.icon_system_file,
            R.drawable.icon_temporary_file,
            R.drawable.icon_apk_file,
            R.drawable.icon_large_file
    };

    //刷新扫描路径
    Runnable refreshView = new Runnable() {
        @Override
        public void run() {
            // Timer ticks can still be posted after the fragment is detached;
            // Fragment.getResources would then throw, so the run is skipped.
            if (!isAdded()) {
                return;
            }
            //刷新组信息
            groupAdapter.setData(scanSnapshot);
            // Redraws the rows so that completion marks set by markCompletedGroups appear.
            groupAdapter.notifyDataSetChanged();
            //刷新可清理大小
            allSizeText.setText(sizeFormatter.formatSize(systemCacheSize + tempFileSize + apkFileSize + bigFileSize + appCacheSize));
            //刷新path
            scanPathText.setText(getResources().getString(R.string.scanning) + ":" + (scanningAppName == null ? "" : scanningAppName));
        }
    };
    //刷新缓存信息
    Runnable summaryUpdater = new Runnable() {
        @Override
        public void run() {
            // Same guard as refreshView: when detached, getResources would throw, so nothing is
            // updated or saved.
            if (!isAdded()) {
                return;
            }
            allSizeText.setText(String.format(getResources().getString(R.string.cleanable), sizeFormatter.formatSize(tempFileSize + systemCacheSize + apkFileSize + appCacheSize + bigFileSize)));
            cleanableSize = sizeFormatter.formatSize(tempFileSize + systemCacheSize + apkFileSize + appCacheSize + bigFileSize);
            // Saved on every tick so another screen can read the last scan time, its formatted
            // size, and trash_state false meaning not yet cleaned; onPostExecute of CleanTask sets
            // trash_state to true, and later ticks keep it once something was cleaned.
            prefsEditor.putLong("trash_date", System.currentTimeMillis());
            prefsEditor.putString("trash_size", cleanableSize);
            prefsEditor.putBoolean("trash_state", totalCleaned != 0L);
            prefsEditor.apply();
            // Three display cases: during a clean it shows the file being deleted; otherwise it
            // shows the selected size when nonzero, else the total cleaned so far.
            if (!cleaning) {
                if (selectedSize != 0L) {
                    selectSizeText.setText(String.format(getResources().getString(R.string.selected), sizeFormatter.formatSize(selectedSize)));
                } else {
                    selectSizeText.setText(String.format(getResources().getString(R.string.cleaned), sizeFormatter.formatSize(totalCleaned)));
                    try {
                        throw new NullPointerException();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                selectSizeText.setText(String.format(getResources().getString(R.string.cleaning), currentFileName));
            }
        }
    };
    /**
     * Deletes the selected items group by group, then rebuilds each group's child list so the
     * adapter reflects what is left. It runs on a pool thread; the adapter keeps showing what it
     * was last handed until onPostExecute hands it the new lists.
     */
    public class CleanTask extends AsyncTask<Void, Void, Void> {

        /**
         * Handles groups in order 0 to 3, then app groups from index 4. selectedGroups[i] marks
         * group i as selected as a whole; otherwise individually checked children are deleted. It
         * runs on a pool thread, so it changes groupData and childData while the adapter still
         * holds them.
         */
        @Override
        protected Void doInBackground(Void... params) {
            cleaning = true;
            // A wholly selected system cache group is cleaned through the scanner with its total
            // size, then its size and children are zeroed.
            if (expandableAdapter.selectedGroups[0]) {
                cacheScanner.cleanCache(systemCacheSize);
                expandableAdapter.selectedGroups[0] = false;
                systemCacheSize = 0;
                groupData.get(0).get("group").size = 0;
                childData.get(0).clear();
            }
            // The whole temp group goes through cleanTempFiles. Otherwise each checked row passes
            // its own position as the type code: checking the second row, empty files, calls
            // cleanType(1). So this relies on the row order built by buildTempItems.
            if (expandableAdapter.selectedGroups[1]) {
                junkCollector.cleanTempFiles();
                expandableAdapter.selectedGroups[1] = false;
                tempChildren.clear();
                // buildTempItems appends, so tempChildren is cleared first; the same list object
                // is then stored back at index 1.
                buildTempItems();
                childData.set(1, tempChildren);
            } else {
                boolean update = false;
                for (int i = 0; i < childData.get(1).size(); i++) {
                    if (childData.get(1).get(i).get("temp").isChecked()) {
                        junkCollector.cleanType(i);
                        update = true;
                    }
                }
                if (update) {
                    tempChildren.clear();
                    buildTempItems();
                    childData.set(1, tempChildren);
                }
            }
            if (expandableAdapter.selectedGroups[2]) {
                expandableAdapter.selectedGroups[2] = false;
                // The list may be null here and is checked; the per-item branch below uses it
                // without that check.
                List<TrashItem> dataList = junkCollector.getApkList();
                if (dataList != null) {
                    for (TrashItem data : dataList) {
                        if (data != null) {
                            File file = new File(data.getPath());
                            if (file.isFile()) {
                                currentFileName = file.getName();
                                file.delete();
                            }
                        }
                    }
                }
                // For a whole-group clean the files were already deleted one by one above;
                // cleanType(APK) then resets the collector's apk data before the list is rebuilt.
                junkCollector.cleanType(JunkCollector.APK);
                apkChildren.clear();
                buildApkItems();
                childData.set(2, apkChildren);
            } else {
                // Child position i is matched to APK list entry i, and i < dataList.size() keeps
                // the lookup in range.
                boolean update = false;
                List<TrashItem> dataList = junkCollector.getApkList();
                List<TrashItem> removedList = new ArrayList<>();
                for (int i = 0; i < childData.get(2).size(); i++) {
                    if (childData.get(2).get(i).get("apk").isChecked() && i < dataList.size()) {
                        if (dataList.get(i) != null) {
                            File file = new File(dataList.get(i).getPath());
                            currentFileName = file.getName();
                            file.delete();
                            removedList.add(dataList.get(i));
                            update = true;
                        }
                    }
                }
                // Removal waits until after the loop so the indexes used to match rows to entries
                // do not shift mid-loop.
                dataList.removeAll(removedList);
                if (update) {
                    apkChildren.clear();
                    buildApkItems();
                    childData.set(2, apkChildren);
                }
            }
            // Starts true so that the whole-group branch always rebuilds the big-file rows; the
            // per-item branch sets it again only when something was removed.
            boolean update = true;
            if (expandableAdapter.selectedGroups[3]) {
                expandableAdapter.selectedGroups[3] = false;
                junkCollector.cleanType(JunkCollector.BIG);
            } else {
                update = false;
                List<File> removedList = new ArrayList<>();
                for (int i = 0; i < childData.get(3).size(); i++) {
                    if (childData.get(3).get(i).get("big").isChecked() && i < junkCollector.bigFiles.size()) {
                        if (junkCollector.bigFiles.get(i) != null) {
                            File file = new File(junkCollector.bigFiles.get(i).getPath());
                            if (file.exists()) {
                                currentFileName = file.getName();
                                file.delete();
                            }
                            // An entry is dropped from bigFiles even when its file no longer
                            // exists, so stale rows disappear on rebuild.
                            removedList.add(junkCollector.bigFiles.get(i));
                            update = true;
                        }
                    }
                }
                junkCollector.bigFiles.removeAll(removedList);
            }
            if (update) {
                bigChildren.clear();
                buildBigFileItems();
                childData.set(3, bigChildren);
            }
            // Both lists are reused as scratch space to collect the app groups that are removed
            // whole.
            removedChildren.clear();
            appGroups.clear();
            // Counts wholly cleaned app groups so that selectedGroups can shrink by that many at
            // the end.
            int pack = 0;
            for (int i = 4; i < expandableAdapter.selectedGroups.length; i++) {
                if (i < expandableAdapter.selectedGroups.length && expandableAdapter.selectedGroups[i]) {
                    // Bounds check because selectedGroups can be longer than the group lists.
                    if (i < childData.size() && i < groupData.size()) {
                        removedChildren.add(childData.get(i));
                        appGroups.add(groupData.get(i));
                        List<Map<String, JunkItem>> tmpChildData = childData.get(i);
                        if (tmpChildData != null) {
                            for (Map<String, JunkItem> relativeChildData : tmpChildData) {
                                File cache = new File(externalRoot + relativeChildData.get("otherCache").getFileRecord().getPath());
                                if (cache.exists()) {
                                    sizeFormatter.deleteFile(cache);
                                    currentFileName = relativeChildData.get("otherCache").getFileRecord().getName();
                                    // The app total drops only for files that still existed when
                                    // checked.
                                    appCacheSize -= relativeChildData.get("otherCache").getFileRecord().getSize();
                                }
                            }
                        }
                        pack++;
                    }
                } else {
                    List<Map<String, JunkItem>> removedAppCacheList = new ArrayList<>();
                    if (i < childData.size() && i < groupData.size()) {
                        for (int j = 0; j < childData.get(i).size(); j++) {
                            // The group size is read again for each row and written back after it,
                            // so checked rows reduce it step by step. For example, a group of 300
                            // with checked rows of 100 and 50 becomes 200, then 150.
                            long tmpSize = groupData.get(i).get("group").size;
                            if (childData.get(i).get(j).get("otherCache").isChecked()) {
                                File file = new File(externalRoot + childData.get(i).get(j).get("otherCache").getFileRecord().getPath());
                                sizeFormatter.deleteFile(file);
                                currentFileName = childData.get(i).get(j).get("otherCache").getFileRecord().getPackageName();
                                //更新组大小
                                tmpSize -= childData.get(i).get(j).get("otherCache").getFileRecord().getSize();
                                appCacheSize -= childData.get(i).get(j).get("otherCache").getFileRecord().getSize();
                                removedAppCacheList.add(childData.get(i).get(j));
                            }
                            groupData.get(i).get("group").size = tmpSize;
                        }
                        // Removal after the loop keeps the index j valid while iterating.
                        childData.get(i).removeAll(removedAppCacheList);
                    }
                }
            }
            // Drops the wholly cleaned app groups from both lists, keeping groupData and childData
            // aligned.
            groupData.removeAll(appGroups);
            childData.removeAll(removedChildren);
            // A fresh boolean array is all false, so every remaining selection flag is cleared.
            // For example, 7 groups with 2 app groups cleaned whole leaves 5 flags.
            expandableAdapter.selectedGroups = new boolean[expandableAdapter.selectedGroups.length - pack];
            totalCleaned += selectedSize;
            return null;
        }

        /**
         * Runs on the main thread. The toast needs resources and is skipped when detached, but the
         * state reset, preference write and adapter refresh always run.
         */
        protected void onPostExecute(Void result) {
            if (isAdded()) {
                ToastUtil.makeText(getActivity(), getResources().getString(R.string.one_clean) + sizeFormatter.formatSize(selectedSize), Toast.LENGTH_SHORT).show();
            }
            selectedSize = 0L;
            cleaning = false;
            prefsEditor.putBoolean("trash_state", true);
            prefsEditor.apply();
            // Hands the rebuilt lists to the adapter only now, after the background work is done.
            expandableAdapter.setChildData(childData);
            expandableAdapter.notifyDataSetChanged();
            cleanButton.setClickable(true);
            super.onPostExecute(result);
        }
    }
    /**
     * Empties the child list of group 0, the system cache group.
     */
    public void clearCacheChildren(long size) {
        childData.get(0).clear();
    }
    /**
     * Runs on the worker thread started in onCreateView. It reads trash database rows (name in
     * column 1 or 2, description in 3, relative path in 4), measures each path, keeps the nonzero
     * ones and sorts them. It then groups the records by installed package and sends stage 4. A
     * thrown I/O error stops it before stage 4 is sent, so only the button can then end the scan.
     */
    static void loadCaches(MireRiaFragment fragment) throws Exception {
        Cursor cursor;
        {
            cursor = TrashDatabase.queryTrash(fragment.getActivity().getContentResolver());
            if (cursor != null) {

                // With no rows the loop body never runs and the cursor is still closed.
                while (cursor.moveToNext()) {
                    // A missing path leaves size at 0, so that row is dropped at the size check
                    // below.
                    long size = 0;
                    int nameColumn;
                    String desc = cursor.getString(3);
                    if (fragment.chinaLocale) {
                        nameColumn = 1;
                    } else {
                        nameColumn = 2;
                    }
                    String name = cursor.getString(nameColumn);
                    String path = cursor.getString(4);
                    File f = new File(fragment.externalRoot + path);
                    if (f.exists()) {
                        // A directory is summed recursively by getDirSize; a plain file is
                        // measured by the bytes its stream reports as available.
                        if (f.isDirectory()) {
                            size = fragment.sizeFormatter.getDirSize(f);
                        } else if (f.isFile()) {
                            if (f.exists()) {
                                FileInputStream stream = new FileInputStream(f);
                                size = stream.available();
                                stream.close();
                            } else {
                                f.createNewFile();
                                size = 0;
                            }
                        }
                    }
                    if (size != 0) {
                        FileRecord record = new FileRecord(name, desc, path, size);
                        fragment.fileRecords.add(record);
                    }
                }
                cursor.close();
            }
            Collections.sort(fragment.fileRecords, new FileRecordComparator(fragment));

            if (installedApps == null) {
                installedApps = fragment.getActivity().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            }
            for (ApplicationInfo appInfo : installedApps) {
                // Once the user stops the scan, the remaining apps are skipped, but sorting and
                // the stage 4 message still follow.
                if (!fragment.scanPhase) {
                    //停止扫描
                } else {
                    List<Map<String, JunkItem>> children = new ArrayList<>();
                    long groupSize = 0;

                    // Every record is compared with every app by package name; a record counts
                    // toward an app only if its file still exists at this point.
                    for (FileRecord record : fragment.fileRecords) {
                        if (appInfo.packageName.equals(record.getPackageName())) {
                            File f = new File(fragment.externalRoot + record.getPath());
                            if (f.exists()) {
                                Map<String, JunkItem> data = new HashMap<>();
                                JunkItem item = new JunkItem(record);
                                data.put("otherCache", item);
                                children.add(data);
                                groupSize += record.getSize();
                                // Adds to the static app total, which onCreateView zeroed before
                                // starting this thread.
                                appCacheSize += record.getSize();
                            }
                        }
                    }

                    if (!children.isEmpty()) {
                        Map<String, GroupInfo> groupData = new HashMap<>();
                        // GroupInfo is an inner class, so it is created through the fragment
                        // instance; app groups carry the app's label and icon.
                        GroupInfo groupInfo = fragment.new GroupInfo(appInfo.loadLabel(fragment.getActivity().getPackageManager()).toString(), groupSize, appInfo.loadIcon(fragment.getActivity().getPackageManager()));
                        groupData.put("group", groupInfo);
                        fragment.appGroups.add(groupData);
                        fragment.appChildren.add(children);
                        // Shows the last app found with leftovers in the scanning line that
                        // refreshView updates.
                        scanningAppName = appInfo.loadLabel(fragment.getActivity().getPackageManager()).toString();
                    }
                }
            }

            Collections.sort(fragment.appGroups, new AppGroupComparator(fragment));
            Collections.sort(fragment.appChildren, new AppChildrenComparator(fragment));

            // Stage 4 for UiHandler, which marks the scan complete once stages 1 to 3 are also in.
            Message message = fragment.uiHandler.obtainMessage();
            message.what = 4;
            fragment.uiHandler.sendMessage(message);
        }
    }

    /**
     * Appends one "apk" row per non-null entry, so callers clear apkChildren first. It recomputes
     * apkFileSize from zero and stores it as group 2's size. For example, entries of 10, null and
     * 20 bytes give two rows and a size of 30.
     */
    private void buildApkItems() {
        apkFileSize = 0L;
        List<TrashItem> dataList = junkCollector.getApkList();
        JunkItem data;
        for (TrashItem trashData : dataList) {
            data = new JunkItem();
            if (trashData != null) {
                data.setTrashItem(trashData);
                Map<String, JunkItem> fileData = new HashMap<>();
                fileData.put("apk", data);
                apkChildren.add(fileData);
                apkFileSize += trashData.getSize();
                groupData.get(2).get("group").size = apkFileSize;
            }
        }
        groupData.get(2).get("group").size = apkFileSize;
    }
    /**
     * Sorts the collector's bigFiles in place, then appends one "big" row per file with its name
     * and current length, and stores the sum as group 3's size. A file deleted meanwhile counts as
     * 0 bytes, since File.length returns 0 for a missing file.
     */
    private void buildBigFileItems() {
        bigFileSize = 0L;
        try {
            // Largest first; a comparator error is swallowed and the unsorted order kept.
            Collections.sort(junkCollector.bigFiles, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    return Long.compare(rhs.length(), lhs.length());
                }
            });
        } catch (Exception ignored) {

        }
        JunkItem data;
        for (File file : junkCollector.bigFiles) {
            data = new JunkItem();
            data.setName(file.getName());
            data.setSize(file.length());
            bigFileSize += file.length();
            HashMap<String, JunkItem> fileData = new HashMap<>();
            fileData.put("big", data);
            bigChildren.add(fileData);
        }
        groupData.get(3).get("group").size = bigFileSize;
    }
    /**
     * Appends four rows in the fixed order log, empty, pre, tmp. Each row shares the collector's
     * file list and size, and CleanTask passes the row position to cleanType. When detached, it
     * returns before changing tempFileSize or the group size.
     */
    private void buildTempItems() {
        JunkItem data;
        if (getActivity() == null) {
            return;
        }
        //log
        data = new JunkItem();
        data.setName(getResources().getString(R.string.log_file));
        data.setFiles(junkCollector.logFiles);
        data.setSize(junkCollector.logSize);
        HashMap<String, JunkItem> fileData = new HashMap<>();
        fileData.put("temp", data);
        tempChildren.add(fileData);
        //empty
        data = new JunkItem();
        data.setName(getResources().getString(R.string.empty_file));
        data.setFiles(junkCollector.emptyFiles);
        data.setSize(junkCollector.emptySize);
        fileData = new HashMap<>();
        fileData.put("temp", data);
        tempChildren.add(fileData);
        //pre
        data = new JunkItem();
        data.setName(getResources().getString(R.string.pre_file));
        data.setFiles(junkCollector.preFiles);
        data.setSize(junkCollector.preSize);
        fileData = new HashMap<>();
        fileData.put("temp", data);
        tempChildren.add(fileData);
        //tmp
        data = new JunkItem();
        data.setName(getResources().getString(R.string.tmp_file));
        data.setFiles(junkCollector.tmpFiles);
        data.setSize(junkCollector.tmpSize);
        fileData = new HashMap<>();
        fileData.put("temp", data);
        tempChildren.add(fileData);

        // The group total is the sum of the collector's four sizes, not of the rows just added.
        tempFileSize = junkCollector.logSize + junkCollector.emptySize + junkCollector.preSize + junkCollector.tmpSize;
        groupData.get(1).get("group").size = tempFileSize;
    }

    /**
     * Touches views, so it must run on the main thread; it is reached from UiHandler or the
     * button. It appends children in fixed group order, then the app groups and their children, so
     * both lists stay aligned. It also swaps the progress list's timer for the progress timer.
     */
    static void setupList(MireRiaFragment fragment) {
        JunkItem data;
        for (CacheEntry entry : fragment.cacheEntries) {
            data = new JunkItem();
            data.setCacheEntry(entry);
            HashMap<String, JunkItem> cacheData = new HashMap<>();
            cacheData.put("cache", data);
            fragment.cacheChildren.add(cacheData);
        }
        fragment.buildTempItems();
        fragment.buildApkItems();
        fragment.buildBigFileItems();

        fragment.childData.add(fragment.cacheChildren);
        fragment.childData.add(fragment.tempChildren);
        fragment.childData.add(fragment.apkChildren);
        fragment.childData.add(fragment.bigChildren);

        // Group 0 takes systemCacheSize as it stands; groups 1 to 3 repeat what the build methods
        // just stored.
        fragment.groupData.get(0).get("group").size = systemCacheSize;
        fragment.groupData.get(1).get("group").size = tempFileSize;
        fragment.groupData.get(2).get("group").size = apkFileSize;
        fragment.groupData.get(3).get("group").size = bigFileSize;

        // App groups are appended after the four fixed ones, so index 4 onward means apps in both
        // groupData and childData.
        for (Map<String, GroupInfo> group : fragment.appGroups) {
            fragment.groupData.add(group);
        }
        for (List<Map<String, JunkItem>> children : fragment.appChildren) {
            fragment.childData.add(children);
        }
        fragment.expandableAdapter = new ExpandableAdapter(fragment.getActivity(), fragment.groupData, fragment.childData);
        fragment.resultList.setGroupIndicator(null);
        fragment.resultList.setAdapter(fragment.expandableAdapter);

        // Starts ProgressTimerTask at once and then every 50 ms; it keeps running until onDestroy
        // cancels it.
        fragment.progressTimer = new Timer();
        fragment.progressTask = new ProgressTimerTask(fragment);
        fragment.progressTimer.schedule(fragment.progressTask, 0, 50);
        // Stops refreshView ticks now that the progress list is about to be hidden.
        fragment.refreshTimer.cancel();
        fragment.scanPathText.setVisibility(View.GONE);
        fragment.selectSizeText.setVisibility(View.VISIBLE);
    }
    /**
     * File scan on a pool thread. It scans the primary external storage first, then the custom
     * storage directory when one exists, setting rootPathLength before scanning that directory.
     */
    public class ScanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            junkCollector.cleanType(JunkCollector.EMPTY);
            junkCollector.scanFiles(externalRoot);
            junkCollector.scanRoot(externalRoot);
            if (customStorageDir != null && customStorageDir.isDirectory()) {
                rootPathLength = customStorageDir.getAbsolutePath().length();
                junkCollector.scanFiles(customStorageDir);
                junkCollector.scanExtra(customStorageDir);
            }
            return null;
        }
        /**
         * Reports stages 2 and 3 together; stage 4 is sent by loadCaches.
         */
        protected void onPostExecute(Void result) {
            Message message = uiHandler.obtainMessage();
            message.what = 2;
            uiHandler.sendMessage(message);
            Message message1 = uiHandler.obtainMessage();
            message1.what = 3;
            uiHandler.sendMessage(message1);
            super.onPostExecute(result);
        }
    }
    /**
     * Copies the given entries instead of keeping the caller's list, sorts them, and reports stage
     * 1 through uiHandler.
     */
    public void setCacheEntries(List<CacheEntry> entries) {
        cacheEntries.clear();
        cacheEntries.addAll(entries);
        sortCacheEntries();
        Message message = uiHandler.obtainMessage();
        message.what = 1;
        uiHandler.sendMessage(message);
    }
    /**
     * Sorts largest first while holding the list's lock; the sorting flag makes an overlapping
     * call return at once instead of sorting again.
     */
    public void sortCacheEntries() {
        if (!sorting) {
            sorting = true;
            synchronized (cacheEntries) {
                Collections.sort(cacheEntries, new Comparator<CacheEntry>() {
                    @Override
                    public int compare(CacheEntry e1, CacheEntry e2) {
                        if (e1 != null && e2 != null) {
                            // Largest first, as in the big-file sort; if either entry is null it
                            // returns -1 without looking at the order.
                            return Long.compare(e2.size, e1.size);
                        }
                        return -1;
                    }
                });
            }
            sorting = false;
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstanceState) {
        View contentView = layoutInflater.inflate(R.layout.fragment_clean_junk, container, false);
        // If the lookup throws, storageRoot keeps its earlier static value, which is null on first
        // use.
        try {
            storageRoot = storageHelper.getStorageRoot();
        } catch (ArrayIndexOutOfBoundsException ignored) {

        }
        prefs = getContext().getSharedPreferences("Scan_Trash", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        junkCollector = new JunkCollector(getActivity());
        cleanButton = contentView.findViewById(R.id.clean_all);
        cleanButton.setClickable(false);
        beforeList = contentView.findViewById(R.id.before_list);
        resultList = contentView.findViewById(R.id.expandable_list);
        allSizeText = contentView.findViewById(R.id.all_size);
        selectSizeText = contentView.findViewById(R.id.select_size);
        selectSizeText.setText(getResources().getString(R.string.selected));
        // Resets the static totals before the worker thread starts, so totals from an earlier
        // instance do not carry over.
        selectedSize = systemCacheSize = appCacheSize = apkFileSize = tempFileSize = bigFileSize = 0L;
        currentFileName = null;
        scanPathText = contentView.findViewById(R.id.scan_path);
        sizeFormatter = new SizeFormatter();
        if ("CN".equals(Locale.getDefault().getCountry())) {
            chinaLocale = true;
        }
        // The four fixed groups are built in the order 0 system cache, 1 temp, 2 APK, 3 big files,
        // which every index in this class assumes; their icons are null.
        Map<String, GroupInfo> groupData = new HashMap<>();
        GroupInfo info = new GroupInfo(getResources().getString(R.string.system_cache), 0L, null);
        groupData.put("group", info);

        Map<String, GroupInfo> tmpMap = new HashMap<>();
        GroupInfo tmp = new GroupInfo(getResources().getString(R.string.temp_file), 0L, null);
        tmpMap.put("group", tmp);

        Map<String, GroupInfo> apks = new HashMap<>();
        GroupInfo apkInfo = new GroupInfo(getResources().getString(R.string.apk_file), 0L, null);
        apks.put("group", apkInfo);

        Map<String, GroupInfo> bigs = new HashMap<>();
        GroupInfo bigInfo = new GroupInfo(getResources().getString(R.string.big_file), 0L, null);
        bigs.put("group", bigInfo);

        // A view made again for the same fragment starts from the four fixed groups once more.
        this.groupData.clear();
        this.groupData.add(groupData);
        this.groupData.add(tmpMap);
        this.groupData.add(apks);
        this.groupData.add(bigs);

        // The snapshot shares the same group maps as groupData, so size changes in those maps show
        // in both lists.
        scanSnapshot.clear();
        scanSnapshot.addAll(this.groupData);

        // Reads the leftover files of installed apps and reports stage 4.
        Thread newWorkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadCaches(MireRiaFragment.this);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        // The thread starts before customStorageDir is chosen below; loadCaches reads only
        // externalRoot.
        newWorkThread.start();
        rootPathLength = 0;
        // A custom directory is taken only when the root path exists, is a directory and differs
        // from the primary external storage. Otherwise customStorageDir keeps any value from
        // before.
        if (!((storageRoot == null) || (storageRoot.getPath() == null))
                && (new File(storageRoot.getPath()).isDirectory()) && (!storageRoot.getPath().equals(Environment.getExternalStorageDirectory().toString()))) {
            customStorageDir = new File(storageRoot.getPath());
        }
        // Built over the four-row snapshot, so its completed array has four slots.
        GroupAdapter groupAdapter = new GroupAdapter(getActivity(), scanSnapshot);
        this.groupAdapter = groupAdapter;
        this.beforeList.setAdapter(groupAdapter);

        if (!this.scanPathText.isShown()) {
            this.scanPathText.setVisibility(View.VISIBLE);
        }
        // TimerTask runs on the timer's own thread, so it only posts refreshView to the handler.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(refreshView);
            }
        };
        // Cancels a timer left by an earlier view, so only one refresh timer runs at a time.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        // Posts refreshView every 50 ms until setupList, onDestroy or a later onCreateView cancels
        // the timer.
        refreshTimer.schedule(refreshTask, 0, 50);
        // Registers this fragment as the scanner's listener before its task starts below.
        cacheScanner = new CacheScanner(getActivity().getPackageManager(), getContext());
        cacheScanner.setListener(this);
        scanTask = new ScanTask();
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button has two roles. While scanning, it stops all workers and shows
                // whatever has been found so far; after that, it starts a clean of the selected
                // items.
                if (!scanPhase) {
                    if (selectedSize != 0L) {
                        cleanButton.setClickable(false);
                        // Disabled until CleanTask's onPostExecute turns it back on, which blocks
                        // a second clean while one runs.
                        new CleanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        ToastUtil.makeTextRes(getActivity(), R.string.please_select, Toast.LENGTH_LONG).show();
                    }
                } else {
                    scanPhase = false;
                    junkCollector.running = false;
                    cacheScanner.scanning = false;

                    if ((cacheScanner != null) && (cacheScanner.task.getStatus() == AsyncTask.Status.RUNNING)) {
                        cacheScanner.task.cancel(true);
                    }
                    if ((scanTask != null) && (scanTask.getStatus() == AsyncTask.Status.RUNNING)) {
                        scanTask.cancel(true);
                    }
                    cleanButton.setText(getResources().getString(R.string.clean_junk));
                    // setupList may already have run from UiHandler; the null check keeps it to a
                    // single run.
                    if (expandableAdapter == null) {
                        cacheEntries.clear();
                        cacheEntries.addAll(cacheScanner.getCacheEntries());
                        sortCacheEntries();
                        setupList(MireRiaFragment.this);
                        beforeList.setVisibility(View.GONE);
                    }
                    expandableAdapter.setChildData(childData);
                    expandableAdapter.notifyDataSetChanged();
                }
            }
        });
        try {
            // The thread pool executor lets ScanTask and the cache scanner's task run side by side
            // instead of one after the other.
            scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            throw new RuntimeException("Package manager has died", e);
        }
        // The scanning flag is set before the task starts; the button and onDestroy clear it to
        // stop the scan.
        cacheScanner.scanning = true;
        cacheScanner.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return contentView;
    }
    /**
     * Requires that onCreateView ran, since cacheScanner, refreshTimer and refreshTask are created
     * there. It stops the workers through their flags and cancel(true), stops the timers, and
     * removes any posted Runnables.
     */
    @Override
    public void onDestroy() {
        cacheScanner.scanning = false;
        junkCollector.running = false;

        if ((cacheScanner != null) && (cacheScanner.task.getStatus() == AsyncTask.Status.RUNNING)) {
            cacheScanner.task.cancel(true);
        }
        if ((scanTask != null) && (scanTask.getStatus() == AsyncTask.Status.RUNNING)) {
            scanTask.cancel(true);
        }
        refreshTimer.cancel();
        refreshTask.cancel();
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
        uiHandler.removeCallbacks(summaryUpdater);
        uiHandler.removeCallbacks(refreshView);
        super.onDestroy();
        Log.e("Tag", "onDestroy");
    }
    /**
     * Mutable row data for a group. The build methods and CleanTask rewrite size in place, so the
     * same object shows updated totals in both lists.
     */
    public class GroupInfo {
        public Drawable icon;
        public String title;
        public long size;

        public GroupInfo(String title, long size, Drawable icon) {
            this.title = title;
            this.size = size;
            this.icon = icon;
        }
    }
    /**
     * Stage 1 means cache entries are in, 2 and 3 come from ScanTask, and 4 from loadCaches. Any
     * message re-checks the flags, and they are never reset, so the finish step runs once all four
     * are set and the adapter does not exist yet.
     */
    public class UiHandler extends Handler {
        private boolean[] stageFlags = new boolean[4];

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    stageFlags[0] = true;
                    break;
                case 2:
                    stageFlags[1] = true;
                    break;
                case 3:
                    stageFlags[2] = true;
                    break;
                case 4:
                    stageFlags[3] = true;
                    break;
            }
            // Only the first three flags map to progress rows, so stage 4 alone marks no row.
            markCompletedGroups(stageFlags);
            if (stageFlags[0] && stageFlags[1] && stageFlags[2] && stageFlags[3]) {
                cleanButton.setText(getResources().getString(R.string.clean_junk));
                if (expandableAdapter == null) {
                    scanPhase = false;
                    setupList(MireRiaFragment.this);
                    beforeList.setVisibility(View.GONE);
                }
            }
            super.handleMessage(msg);
        }
    }
    /**
     * Marks can only be set, never cleared, so a row stays complete once marked.
     */
    public void markCompletedGroups(boolean[] flags) {
        if (flags[0]) {
            groupAdapter.completed[0] = true;
        }
        if (flags[1]) {
            groupAdapter.completed[1] = true;
        }
        if (flags[2]) {
            groupAdapter.completed[2] = true;
        }
    }
    /**
     * Progress list over the four fixed groups, showing a spinner until a row is marked complete.
     */
    private class GroupAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        public boolean[] completed;
        private List<Map<String, GroupInfo>> groups;

        class ViewHolder {
            public TextView titleView;
            public ProgressBar progressView;
            public ImageView completeView;
            public ImageView iconView;
            public RelativeLayout rootView;
        }
        public GroupAdapter(Context context, List<Map<String, GroupInfo>> data) {
            groups = data;
            inflater = LayoutInflater.from(context);
            // Sized once from the first data; setData does not resize it, so later data must not
            // be longer than this.
            completed = new boolean[data.size()];
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        ViewHolder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.before_list, null);
                holder.titleView = convertView.findViewById(R.id.tv_group);
                holder.progressView = convertView.findViewById(R.id.pb_scan);
                holder.completeView = convertView.findViewById(R.id.iv_complete);
                holder.iconView = convertView.findViewById(R.id.iv_group);
                holder.rootView = convertView.findViewById(R.id.rl_root);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // On API 23 and above, row 0, the system cache row, is hidden.
            if (Build.VERSION.SDK_INT >= 23 && position == 0) {
                holder.rootView.setVisibility(View.GONE);
            }
            holder.iconView.setBackgroundResource(groupIcons[position]);
            holder.titleView.setText(groups.get(position).get("group").title);
            // A completed row swaps its spinner for the check image; nothing swaps it back.
            if (completed[position]) {
                holder.progressView.setVisibility(View.GONE);
                holder.completeView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
        /**
         * Swaps only the list reference; the completed marks stay as they are.
         */
        public void setData(List<Map<String, GroupInfo>> data) {
            groups = data;
        }
    }
}
