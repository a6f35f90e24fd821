package com.battery.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Finds the storage roots: the main external storage, then other volumes mounted in /storage. */
public class StorageHelper {

    private static StorageHelper instance;

    public static synchronized StorageHelper getInstance() {
        if (instance == null) {
            instance = new StorageHelper();
        }
        return instance;
    }

    /**
     * The first root besides the main external storage, such as an SD card.
     *
     * @throws ArrayIndexOutOfBoundsException when there is none
     */
    public StorageRoot getStorageRoot() {
        List<StorageRoot> roots = new ArrayList<>();
        roots.add(new StorageRoot(Environment.getExternalStorageDirectory().getPath()));
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null) {
            for (File volume : volumes) {
                String name = volume.getName();
                if (volume.isDirectory() && volume.canRead() && !"emulated".equals(name) && !"self".equals(name)) {
                    roots.add(new StorageRoot(volume.getPath()));
                }
            }
        }
        return roots.toArray(new StorageRoot[0])[1];
    }

    public static class StorageRoot {
        private final String path;

        StorageRoot(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
