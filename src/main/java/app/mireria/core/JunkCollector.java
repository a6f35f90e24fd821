package app.mireria.core;

import android.content.Context;

import app.mireria.MireRiaFragment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Walks storage and sorts files into the temp categories (log, empty, preview and tmp files),
 * APK files and big files. The lists may be read on the UI thread while a walk still adds to
 * them. The running totals in MireRiaFragment grow as files are found.
 */
public class JunkCollector {

    public static final int LOG = 0, EMPTY = 1, PRE = 2, TMP = 3, BIG = 4, APK = 5, NONE = -1;
    /** Files of this length or more are big files. */
    public static final long BIG_FILE_SIZE = 10L * 1024 * 1024;

    /** Cleared to stop a walk. */
    public volatile boolean running = true;
    public List<File> logFiles = new CopyOnWriteArrayList<>();
    public List<File> emptyFiles = new CopyOnWriteArrayList<>();
    public List<File> preFiles = new CopyOnWriteArrayList<>();
    public List<File> tmpFiles = new CopyOnWriteArrayList<>();
    public List<File> bigFiles = new CopyOnWriteArrayList<>();
    private final List<TrashItem> apkList = new CopyOnWriteArrayList<>();
    public long logSize, emptySize, preSize, tmpSize;

    public JunkCollector(Context context) {
    }

    /**
     * The group of one file: empty (length 0), log (.log), tmp (.tmp, .temp), preview (inside a
     * .thumbnails folder), APK (.apk), big (BIG_FILE_SIZE or more), else NONE.
     */
    public static int typeOf(File file) {
        String name = file.getName().toLowerCase();
        File parent = file.getParentFile();
        if (file.length() == 0) {
            return EMPTY;
        } else if (name.endsWith(".log")) {
            return LOG;
        } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
            return TMP;
        } else if (parent != null && ".thumbnails".equals(parent.getName())) {
            return PRE;
        } else if (name.endsWith(".apk")) {
            return APK;
        } else if (file.length() >= BIG_FILE_SIZE) {
            return BIG;
        }
        return NONE;
    }

    /** Sorts every file under dir into its group. */
    public void scanFiles(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File file : children) {
            if (!running) {
                return;
            }
            if (file.isDirectory()) {
                scanFiles(file);
            } else {
                add(file);
            }
        }
    }

    private void add(File file) {
        long size = file.length();
        switch (typeOf(file)) {
            case LOG:
                logFiles.add(file);
                logSize += size;
                break;
            case EMPTY:
                emptyFiles.add(file);
                break;
            case PRE:
                preFiles.add(file);
                preSize += size;
                break;
            case TMP:
                tmpFiles.add(file);
                tmpSize += size;
                break;
            case APK:
                apkList.add(new TrashItem(file.getPath(), size));
                MireRiaFragment.apkFileSize += size;
                return;
            case BIG:
                bigFiles.add(file);
                MireRiaFragment.bigFileSize += size;
                return;
            default:
                return;
        }
        MireRiaFragment.tempFileSize += size;
    }

    /** Adds the empty folders under the main storage root. */
    public void scanRoot(File root) {
        scanFolders(root, root.getAbsolutePath().length());
    }

    /** Adds the empty folders under another storage root, whose path is rootPathLength long. */
    public void scanExtra(File root) {
        scanFolders(root, MireRiaFragment.rootPathLength);
    }

    /**
     * Adds each empty folder below the root's top-level folders; those (DCIM, Download, ...)
     * are kept even when empty. prefixLength is the root path's length.
     */
    private void scanFolders(File dir, int prefixLength) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (!running) {
                return;
            }
            if (child.isDirectory()) {
                File[] inner = child.listFiles();
                if (inner != null && inner.length == 0) {
                    if (child.getAbsolutePath().indexOf('/', prefixLength + 1) > 0) {
                        emptyFiles.add(child);
                    }
                } else {
                    scanFolders(child, prefixLength);
                }
            }
        }
    }

    /** Deletes the files of the four temp categories. */
    public void cleanTempFiles() {
        for (int type = LOG; type <= TMP; type++) {
            cleanType(type);
        }
    }

    /** Deletes the files of one group (LOG, EMPTY, PRE, TMP, BIG or APK) and resets its data. */
    public void cleanType(int type) {
        List<File> files;
        switch (type) {
            case LOG:
                files = logFiles;
                logSize = 0;
                break;
            case EMPTY:
                files = emptyFiles;
                emptySize = 0;
                break;
            case PRE:
                files = preFiles;
                preSize = 0;
                break;
            case TMP:
                files = tmpFiles;
                tmpSize = 0;
                break;
            case BIG:
                files = bigFiles;
                break;
            case APK:
                for (TrashItem item : apkList) {
                    new File(item.getPath()).delete();
                }
                apkList.clear();
                return;
            default:
                return;
        }
        for (File file : files) {
            file.delete();
        }
        files.clear();
    }

    public List<TrashItem> getApkList() {
        return apkList;
    }
}
