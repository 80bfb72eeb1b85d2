package com.telmerex.lib.graphics;

import android.content.Context;

import java.io.File;

/**
 * Settings of a {@link DisplayOptions} cache: how much memory it may hold and where and whether
 * it keeps bitmaps on disk.
 */
public class DisplayConfig {

    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5; // 5MB, in kilobytes
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

    final Context context;

    /** Size of the memory cache, in kilobytes. */
    int memCacheSize = DEFAULT_MEM_CACHE_SIZE;

    /** Most bytes the disk cache may hold. */
    long diskCacheSize = DEFAULT_DISK_CACHE_SIZE;

    /** Folder of the disk cache; null when no folder is available. */
    File diskCacheDir;

    /** Whether bitmaps are also kept on disk. */
    public boolean enabled = true;

    /**
     * @param uniqueName name of the cache's folder under the app's cache folder
     */
    public DisplayConfig(Context context, String uniqueName) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        diskCacheDir = DisplayOptions.getCacheDir(context, uniqueName);
    }

    /**
     * Sizes the memory cache at an eighth of the memory this app may use.
     */
    public void setUp() {
        memCacheSize = Math.round(Runtime.getRuntime().maxMemory() / 8 / 1024);
    }
}
