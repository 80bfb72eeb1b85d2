/*
 * Keeps one shared, reference-counted property object per scene file, keyed by its path with the
 * storage root removed, so callers opening the same file get the same instance. Each load call
 * increments the count and each clearEntries call decrements it; at zero the entry leaves the
 * cache and is cleared. Map access locks the cache, and value reads and writes lock the instance.
 * A multi-line "intro" value is stored with "\r\n" written as "/r/n" and turned back on read.
 */
package com.brilezo.lock.resource;

import android.content.Context;
import android.text.TextUtils;

import com.brilezo.lock.config.GlobalParam;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

/**
 * a properties file who has cache
 * 共享使用，且多线程访问
 */
public final class IniScene extends PropertyFile {

    /**
     * Shared across threads; every access in this class holds its lock.
     */
    public static HashMap<String, IniScene> cache = new HashMap<String, IniScene>();

    /**
     * Number of opens not yet matched by a clearEntries call.
     */
    private int refCount = 0;

    private int fileMode = -1;

    private IniScene(String path) {
        super(GlobalParam.getStoragePath() + path);
    }

    private IniScene(String path, Context context) {
        super(path, context);
    }

    private IniScene(InputStream is) {
        super(is);
    }

    /**
     * IniScene cache in memory, not file
     */
    public static IniScene openStream(String key , InputStream inputStream) {
        // Entries opened from a stream stay under the caller's key; the stream is used only when
        // that key is not cached yet.
        synchronized (cache) {
            IniScene f = cache.get(key);
            if (f == null) {
                f = new IniScene(inputStream);
                cache.put(key, f);
            }
            f.refCount++;
            return f;
        }
    }    
    
    public static IniScene loadAssets(String path, Context context) {
        synchronized (cache) {
            // A path under the storage root is trimmed, so its absolute and relative forms share
            // one cache entry. Before a root is known (first start) there is nothing to trim.
            String root = GlobalParam.getStoragePath();
            if (root != null && path.startsWith(root)) {
                path = path.substring(root.length());
            }
            IniScene f = cache.get(path);
            if (f == null) {
                f = new IniScene(path, context);
                cache.put(path, f);
            }
            f.refCount++;
            return f;
        }
    }

    public static IniScene loadFile(String path) {
        synchronized (cache) {
            if (path.startsWith(GlobalParam.getStoragePath())) {
                path = path.substring(GlobalParam.getStoragePath().length());
            }
            IniScene f = cache.get(path);
            // An entry that did not load is replaced with a fresh one, so a later call retries the
            // file; the old instance keeps its own count.
            if (f == null || !f.loaded) {
                f = new IniScene(path);
                cache.put(path, f);
            }
            f.refCount++;
            return f;
        }
    }

    /**
     * Returns only an instance already in the cache and counts the new reference; an unknown path
     * yields null and nothing is loaded.
     */
    public static IniScene reloadFile(String path) {
        synchronized (cache) {
            if (path.startsWith(GlobalParam.getStoragePath())) {
                path = path.substring(GlobalParam.getStoragePath().length());
            }
            IniScene f = null;
            if (cache.containsKey(path)) {
                f = cache.get(path);
                f.refCount++;
            }
            return f;
        }
    }

    /**
     * Clears every entry and empties the map whatever the reference counts are; an exception ends
     * the loop without a trace.
     */
    public static void clearAll() {
        synchronized (cache) {
            try {
                for (IniScene f : cache.values()) {
                    f.clear();
                }
                cache.clear();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public final synchronized void setValue(String key, String value) {
        // Only the first occurrence is checked, so a value whose first "\r\n" sits at index 0 is
        // stored unchanged.
        if (key.equals("intro")) {
            if (value != null) {
                if (value.indexOf("\r\n") > 0) {
                    value = value.replace("\r\n", "/r/n");
                }
            }
        }
        super.setValue(key, value);
    }

    @Override
    public final boolean reload() {
        synchronized (cache) {
            File f = new File(path);
            String key = this.path;
            if (key.startsWith(GlobalParam.getStoragePath())) {
                key = key.substring(GlobalParam.getStoragePath().length());
            }
            // A missing file or a failed reload evicts the entry so the next loadFile builds a new
            // one; this instance itself is not cleared.
            if (!f.exists()) {
                cache.remove(key);
                return false;
            } else if (!super.reload()) {
                cache.remove(key);
                return false;
            }
            return true;
        }
    }

    @Override
    public final synchronized String getValue(String key) {
        return getValue(key, "");
    }

    @Override
    public final synchronized String getValue(String key, String defaultValue) {
        String value = super.getValue(key, defaultValue);
        // Null or empty results are returned as they are.
        if (!TextUtils.isEmpty(value)) {
            if (key.equals("intro") && value.indexOf("/r/n") > 0) {
                value = value.replace("/r/n", "\r\n");
            }
        }
        return value;
    }

    @Override
    public final void clearEntries() {
        synchronized (cache) {
            if (--this.refCount <= 0) {
                String key = this.path;
                // As in loadAssets: before a root is known (first start) there is nothing to trim.
                String root = GlobalParam.getStoragePath();
                if (root != null && key.startsWith(root)) {
                    key = key.substring(root.length());
                }
                // The identity check is needed because loadFile may have replaced the cached
                // object; removing by key alone would evict that newer instance.
                if (cache.get(key) == this) {
                    cache.remove(key);
                }
                super.clearEntries();
            }
        }
    }
}
