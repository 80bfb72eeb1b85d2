package com.telmerex.lib.graphics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The value of one {@link DiskLruCache} entry as it was when read.
 */
public final class DiskLruCacheSnapshot {

    private final File file;

    DiskLruCacheSnapshot(File file) {
        this.file = file;
    }

    /** @return a stream over the value (a FileInputStream); the caller closes it */
    public InputStream getInputStream() throws FileNotFoundException {
        return new FileInputStream(file);
    }
}
