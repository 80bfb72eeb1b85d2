package com.telmerex.lib.graphics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the value of one {@link DiskLruCache} entry; the entry changes only on {@link #commit()}.
 */
public final class DiskLruCacheEditor {

    private final DiskLruCache cache;
    private final String key;
    private final File tmp;

    DiskLruCacheEditor(DiskLruCache cache, String key, File tmp) {
        this.cache = cache;
        this.key = key;
        this.tmp = tmp;
    }

    /** @return a stream that writes the new value; close it before commit */
    public OutputStream newOutputStream() throws FileNotFoundException {
        return new FileOutputStream(tmp);
    }

    /** Makes what was written the entry's value. */
    public void commit() throws IOException {
        cache.completeEdit(key, tmp, true);
    }

    /** Drops what was written; the entry keeps its former value. */
    public void abort() throws IOException {
        cache.completeEdit(key, tmp, false);
    }
}
