package com.telmerex.flocker.common;

import java.io.File;

/** The storage checks of FlockerUtils under the names the lock scene uses. */
public class StorageHelper {
    private StorageHelper() {
    }

    public static boolean isSdCardReady() {
        return FlockerUtils.isStorageAvailable();
    }

    /** The folder under the storage root, created when missing. */
    public static File getSdDir(String path) {
        return FlockerUtils.getOrCreateDir(path);
    }
}
