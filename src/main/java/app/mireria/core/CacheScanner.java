package app.mireria.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;

import app.mireria.MireRiaFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finds the cache folders of installed apps that can be read on external storage
 * (Android/data/[package]/cache), adding their sizes to MireRiaFragment.systemCacheSize and
 * naming each app in MireRiaFragment.scanningAppName as it goes. task runs the scan and hands
 * the results to the listener.
 */
public class CacheScanner {

    public interface ScanListener {
        /** Called on the UI thread with the cache entries once the scan ends. */
        void setCacheEntries(List<CacheEntry> entries);

        /** Called after cleanCache with the size that was cleaned. */
        void clearCacheChildren(long size);
    }

    /** Set before task starts; cleared to stop it. */
    public volatile boolean scanning;
    public final AsyncTask<Void, Void, Void> task = new ScanTask();
    private final PackageManager packageManager;
    private final File dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data");
    private final List<CacheEntry> entries = new CopyOnWriteArrayList<>();
    private final SizeFormatter sizeFormatter = new SizeFormatter();
    private ScanListener listener;

    public CacheScanner(PackageManager packageManager, Context context) {
        this.packageManager = packageManager;
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    /** The entries found so far. */
    public Collection<CacheEntry> getCacheEntries() {
        return entries;
    }

    /** Empties every cache folder found, then tells the listener. */
    public void cleanCache(long size) {
        for (CacheEntry entry : entries) {
            File[] children = entry.dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    sizeFormatter.deleteFile(child);
                }
            }
        }
        entries.clear();
        listener.clearCacheChildren(size);
    }

    private class ScanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            for (ApplicationInfo app : packageManager.getInstalledApplications(0)) {
                if (!scanning || isCancelled()) {
                    break;
                }
                String label = app.loadLabel(packageManager).toString();
                MireRiaFragment.scanningAppName = label;
                File dir = new File(dataDir, app.packageName + "/cache");
                long size = sizeFormatter.getDirSize(dir);
                if (dir.isDirectory() && size > 0) {
                    entries.add(new CacheEntry(app.packageName, label, dir, size));
                    MireRiaFragment.systemCacheSize += size;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            scanning = false;
            listener.setCacheEntries(new ArrayList<>(entries));
        }
    }
}
