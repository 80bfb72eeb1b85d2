package com.telmerex.lib.graphics;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache of files in one folder, limited in total size: when it grows past the limit the entries
 * used least recently are deleted. Each key is a file named after it; an entry is written through
 * an {@link DiskLruCacheEditor} into a temporary file that becomes the entry on commit.
 * Entries left from an earlier run are taken up again, oldest use first.
 */
public final class DiskLruCache implements Closeable {

    static final String TMP_SUFFIX = ".tmp";

    private final File directory;
    private final long maxSize;
    private long size;
    private boolean closed;

    /** Entry sizes by key, in order of use (least recent first). */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(0, 0.75f, true);

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in directory, creating the folder if needed.
     * @param maxSize the most bytes the entries may take together
     */
    public static DiskLruCache open(File directory, long maxSize) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, maxSize);
        File[] files = directory.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (File f : files) {
                if (f.getName().endsWith(TMP_SUFFIX)) {
                    f.delete();
                } else if (f.isFile()) {
                    cache.entries.put(f.getName(), f.length());
                    cache.size += f.length();
                }
            }
        }
        cache.trimToSize();
        return cache;
    }

    /** @return the entry for key, or null when there is none */
    public synchronized DiskLruCacheSnapshot get(String key) throws IOException {
        checkNotClosed();
        if (entries.get(key) == null) {
            return null;
        }
        File file = new File(directory, key);
        if (!file.exists()) {
            size -= entries.remove(key);
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return new DiskLruCacheSnapshot(file);
    }

    /** @return an editor that writes a new value for key */
    public synchronized DiskLruCacheEditor edit(String key) throws IOException {
        checkNotClosed();
        return new DiskLruCacheEditor(this, key, new File(directory, key + TMP_SUFFIX));
    }

    /** Makes the written temporary file the entry of key. */
    synchronized void completeEdit(String key, File tmp, boolean success) throws IOException {
        if (!success || closed) {
            tmp.delete();
            return;
        }
        File file = new File(directory, key);
        Long old = entries.remove(key);
        if (old != null) {
            size -= old;
        }
        if (file.exists()) {
            file.delete();
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("Cannot commit " + file);
        }
        entries.put(key, file.length());
        size += file.length();
        trimToSize();
    }

    /** Deletes the entry of key, if there is one. */
    public synchronized void remove(String key) {
        checkNotClosed();
        Long old = entries.remove(key);
        if (old != null) {
            size -= old;
        }
        new File(directory, key).delete();
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /** Deletes the least used entries until the cache fits its limit. */
    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    @Override
    public synchronized void close() throws IOException {
        if (!closed) {
            trimToSize();
            closed = true;
        }
    }

    /** Closes the cache and deletes its folder with every entry in it. */
    public synchronized void delete() {
        closed = true;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        directory.delete();
        entries.clear();
        size = 0;
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        List<String> removed = new ArrayList<String>();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Long> e = it.next();
            size -= e.getValue();
            removed.add(e.getKey());
            it.remove();
        }
        for (String key : removed) {
            new File(directory, key).delete();
        }
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }
}
