package com.telmerex.lib.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.LruCache;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.log.FileLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The app's bitmap cache: a memory cache of drawables by key, backed (when the config enables
 * it) by a disk cache, plus the bitmaps dropped from memory that new decodes may reuse.
 */
public class DisplayOptions {

    private static final String logTag = LibConfig.logTagPrefix + "DisplayOptions";

    private final DisplayConfig config;

    private final LruCache<String, BitmapDrawable> memoryCache;

    /** Bitmaps dropped from the memory cache, offered to BitmapFactory as inBitmap. */
    private final Set<SoftReference<Bitmap>> reusableBitmaps =
            Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());

    private final Object diskCacheLock = new Object();
    private DiskLruCache diskCache;

    public DisplayOptions(DisplayConfig config) {
        this.config = config;
        memoryCache = new LruCache<String, BitmapDrawable>(config.memCacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue,
                    BitmapDrawable newValue) {
                Bitmap bitmap = oldValue.getBitmap();
                if (bitmap != null && bitmap.isMutable() && !bitmap.isRecycled()) {
                    reusableBitmaps.add(new SoftReference<Bitmap>(bitmap));
                }
            }

            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                int kb = bitmap == null ? 0 : bitmap.getByteCount() / 1024;
                return kb == 0 ? 1 : kb;
            }
        };
    }

    private DiskLruCache diskCache() {
        synchronized (diskCacheLock) {
            if (diskCache == null && config.enabled && config.diskCacheDir != null) {
                try {
                    diskCache = DiskLruCache.open(config.diskCacheDir, config.diskCacheSize);
                } catch (IOException e) {
                    FileLogger.warn(logTag, "Failed to open the disk cache", e);
                }
            }
            return diskCache;
        }
    }

    /** @return the drawable kept in memory under key, or null */
    public BitmapDrawable get(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    /**
     * Keeps the drawable under key in memory and, when the disk cache is enabled and has no entry
     * for it yet, its bitmap on disk.
     */
    public void put(String key, BitmapDrawable value) {
        if (key == null || value == null) {
            return;
        }
        memoryCache.put(key, value);
        DiskLruCache cache = diskCache();
        Bitmap bitmap = value.getBitmap();
        if (cache == null || bitmap == null) {
            return;
        }
        synchronized (diskCacheLock) {
            String diskKey = toCacheKey(key);
            OutputStream out = null;
            try {
                if (cache.get(diskKey) == null) {
                    DiskLruCacheEditor editor = cache.edit(diskKey);
                    out = editor.newOutputStream();
                    boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    out = null;
                    if (ok) {
                        editor.commit();
                    } else {
                        editor.abort();
                    }
                }
            } catch (Exception e) {
                FileLogger.warn(logTag, "Failed to put " + key + " on disk", e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * @return the drawable for key from memory, or else from the disk cache (it is then kept in
     *         memory again); null when neither has it
     */
    public BitmapDrawable getBitmap(String key) {
        BitmapDrawable drawable = get(key);
        if (drawable != null || key == null) {
            return drawable;
        }
        DiskLruCache cache = diskCache();
        if (cache == null) {
            return null;
        }
        synchronized (diskCacheLock) {
            InputStream in = null;
            try {
                DiskLruCacheSnapshot snapshot = cache.get(toCacheKey(key));
                if (snapshot != null) {
                    in = snapshot.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(config.context.getResources(), bitmap);
                        memoryCache.put(key, drawable);
                    }
                }
            } catch (IOException e) {
                FileLogger.warn(logTag, "Failed to read " + key + " from disk", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
        return drawable;
    }

    /** Drops key from memory and from disk. */
    public void removeFromCache(String key) {
        if (key == null) {
            return;
        }
        memoryCache.remove(key);
        DiskLruCache cache = diskCache();
        if (cache != null) {
            synchronized (diskCacheLock) {
                cache.remove(toCacheKey(key));
            }
        }
    }

    /** Empties the memory and the disk cache. */
    public void clearCache() {
        memoryCache.evictAll();
        synchronized (diskCacheLock) {
            if (diskCache() != null) {
                diskCache.delete();
                diskCache = null;
            }
        }
    }

    /** Writes pending trims of the disk cache. */
    public void flush() {
        synchronized (diskCacheLock) {
            if (diskCache != null) {
                try {
                    diskCache.flush();
                } catch (IOException e) {
                    FileLogger.warn(logTag, "flush failed", e);
                }
            }
        }
    }

    /** Closes the disk cache; it opens again when next used. */
    public void close() {
        synchronized (diskCacheLock) {
            if (diskCache != null) {
                try {
                    diskCache.close();
                } catch (IOException e) {
                    FileLogger.warn(logTag, "close failed", e);
                }
                diskCache = null;
            }
        }
    }

    /**
     * @return a bitmap dropped from memory that can hold a decode with these options (mutable,
     *         large enough), or null; it is taken out of the reusable set
     */
    public Bitmap findReusableBitmap(BitmapFactory.Options options) {
        synchronized (reusableBitmaps) {
            Iterator<SoftReference<Bitmap>> it = reusableBitmaps.iterator();
            while (it.hasNext()) {
                Bitmap item = it.next().get();
                if (item != null && item.isMutable() && !item.isRecycled()) {
                    if (canUseForInBitmap(item, options)) {
                        it.remove();
                        return item;
                    }
                } else {
                    it.remove();
                }
            }
        }
        return null;
    }

    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options options) {
        int sample = Math.max(1, options.inSampleSize);
        int width = options.outWidth / sample;
        int height = options.outHeight / sample;
        Bitmap.Config config = candidate.getConfig();
        int bytesPerPixel = config == Bitmap.Config.ARGB_8888 ? 4
                : (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) ? 2 : 1;
        return width * height * bytesPerPixel <= candidate.getAllocationByteCount();
    }

    /**
     * @return the folder uniqueName under the app's cache folder: on the external storage when it
     *         is mounted, else in internal storage; null when neither is available
     */
    public static File getCacheDir(Context context, String uniqueName) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir == null ? null : new File(dir, uniqueName);
    }

    /** @return a file-name safe key for data: the hex MD5 of it */
    public static String toCacheKey(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(data.hashCode());
        }
    }
}
