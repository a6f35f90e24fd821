package app.mireria.core;

/** A leftover file or folder of an app, from one row of the trash database. */
public class FileRecord {
    private final String name;
    private final String packageName;
    private final String path;
    private final long size;

    /**
     * @param name the app name
     * @param packageName the package that leaves the file (the database's desc column)
     * @param path the path relative to external storage, starting with "/"
     */
    public FileRecord(String name, String packageName, String path, long size) {
        this.name = name;
        this.packageName = packageName;
        this.path = path;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
