package app.mireria.core;

import java.io.File;

/** One app's cache folder on external storage, as found by CacheScanner. */
public class CacheEntry {
    public final String packageName;
    public final String label;
    public final File dir;
    public final long size;

    public CacheEntry(String packageName, String label, File dir, long size) {
        this.packageName = packageName;
        this.label = label;
        this.dir = dir;
        this.size = size;
    }
}
