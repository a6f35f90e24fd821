package app.mireria.core;

import java.io.File;
import java.util.List;

/**
 * One child row of the result list: a cache entry, a temp-file category, an APK, a big file or an
 * app's leftover file, with the check box state the user sets. Name and size
 * are taken from what is set.
 */
public class JunkItem {
    private boolean checked;
    private String name;
    private long size;
    private List<File> files;
    private FileRecord fileRecord;

    public JunkItem() {
    }

    public JunkItem(FileRecord record) {
        fileRecord = record;
        name = record.getPath();
        size = record.getSize();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    public FileRecord getFileRecord() {
        return fileRecord;
    }

    public void setTrashItem(TrashItem item) {
        name = new File(item.getPath()).getName();
        size = item.getSize();
    }

    public void setCacheEntry(CacheEntry entry) {
        name = entry.label;
        size = entry.size;
    }
}
