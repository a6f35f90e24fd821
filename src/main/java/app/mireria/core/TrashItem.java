/*
 * Unchangeable path and byte size of one found APK; JunkCollector deletes by the path and JunkItem
 * shows its file name.
 */
package app.mireria.core;

/** An APK file found on storage. */
public class TrashItem {
    private final String path;
    private final long size;

    public TrashItem(String path, long size) {
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
