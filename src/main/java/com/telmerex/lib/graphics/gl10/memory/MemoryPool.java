/*
 * Keeps a static, name-keyed table of reference-counted objects, mostly textures and bitmaps, and
 * manages their GL texture ids. put takes one reference for the pool, and getTexture takes another
 * for each caller. generateTextureIds assigns fresh ids and fills a pending list, which
 * releasePendingTextures then drains in batches until isPendingEmpty is true. clear frees every
 * entry at once and hands the ids of loaded textures to the registered release callback instead of
 * deleting them itself.
 */
package com.telmerex.lib.graphics.gl10.memory;

import android.text.TextUtils;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.graphics.gl10.GlRenderable;
import com.telmerex.lib.graphics.gl10.GlSprite;
import com.telmerex.lib.graphics.gl10.GlTextureUtil;
import com.telmerex.lib.log.FileLogger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * 内存池，对象一加载就将其添入内存池，然后引用它得到它，回收——从内存池中清除并释放相关资源；内容池可以避免建立
 * 一个重复引用关系。当对象被回收后从内存池删除该对象
 */
public final class MemoryPool {
    static final String TAG = LibConfig.logTagPrefix + "MemoryPool";
    /**
     * Set for the duration of clear so that put ignores new entries while the table is being
     * emptied.
     */
    private static boolean clearing = false;
    private static boolean isPaused = false;
    /**
     * Hashtable methods lock on the table itself, the same monitor generateTextureIds holds while
     * it walks the entries.
     */
    private static Hashtable<String, MemObject> pool = new Hashtable<String, MemObject>();
    /**
     * Textures that received a new id in generateTextureIds and still wait for loadTexture.
     */
    private static List<GlRenderable> pendingTextures = new ArrayList<GlRenderable>();

    /**
     * Held softly, so the callback may be collected under memory pressure, and clear then skips
     * the deferred deletion.
     */
    private static SoftReference<ReleaseCallback> releaseCallback;

    /**
     * 得到内存池中的纹理
     * 
     * @param key
     * @return GlRenderable
     */
    public static GlRenderable getTexture(String key) {
        // Returns null for a missing, released or non-renderable entry. Each successful call adds
        // one reference, which the caller balances with release.
        MemObject obj = get(key);
        if (obj != null && !obj.isReleased() && (obj instanceof GlRenderable || obj instanceof GlSprite)) {
            obj.retain();
            return (GlRenderable) obj;
        }
        return null;
    }

    public static void printExistingObjects() {
        try {
            int i = 0;
            // Only GlRenderable entries are numbered and logged, and only when tracing is on; any
            // exception is logged as a warning.
            if (LibConfig.tracing) {
                FileLogger.debug(TAG, "=============printBmpExistObj================== ");
                FileLogger.debug(TAG, "Pool == null " + (pool == null));
                FileLogger.debug(TAG, "Size = " + (pool == null ? 0 : pool.size()));
            }
            if (pool != null) {
                Iterator<Map.Entry<String, MemObject>> iterator = pool.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, MemObject> entry = iterator.next();
                    if (entry.getValue() instanceof GlRenderable) {
                        GlRenderable bmp = (GlRenderable) entry.getValue();
                        i++;
                        if (LibConfig.tracing) {
                            FileLogger.debug(TAG, "ITexture wd " + bmp.getWidth() + ",ht:" + bmp.getHeight()
                                    + ",name = " + entry.getValue().getName() + ",key = " + entry.getKey() + ",no = " + i
                                    + ",c = " + ((MemObject) bmp).getRefCount() + ",id " + bmp.getTextureId());
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.warn(TAG, "printBmpExistObj", e);
        }
    }

    public static final void removeObject(MemObject obj) {
        try {
            String name = obj.getName();
            // Removes by the object's own name first. If nothing was stored under that name but
            // the same instance sits under another key, the scan removes the first such key. The
            // reference count is not touched.
            if (pool.remove(name) == null && pool.containsValue(obj)) {
                Iterator<Map.Entry<String, MemObject>> iterator = pool.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, MemObject> entry = iterator.next();
                    if (entry.getValue() == obj) {
                        pool.remove(entry.getKey());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            if (LibConfig.tracing) {
                FileLogger.debug(TAG, "delete MemObject fail, name : " + obj.getName(), e);
            }
        }
    }

    public static void setReleaseCallback(final ReleaseCallback callback) {
        // A null callback clears the reference.
        releaseCallback = callback == null ? null : new SoftReference<ReleaseCallback>(callback);
    }

    /**
     * 把对象添入内存池
     * 
     * @param key
     * @param obj
     */
    public static final void put(final String key, final MemObject obj) {
        // Empty keys, null objects and calls made during clear are ignored. Example: a new object
        // put here and then fetched once with getTexture has a count of 2.
        if (!TextUtils.isEmpty(key) && obj != null && pool != null && !clearing) {
            try {
                obj.retain();
                // An existing entry under the same key is replaced.
                pool.put(key, obj);
            } catch (Exception e) {
            }
        }
    }

    public static final void generateTextureIds(final GL10 gl) {
        // Textures are collected under the pool lock, and their ids are then generated outside it
        // with a single glGenTextures call and assigned in list order.
        if (pool != null && pool.size() > 0) {
            synchronized (pool) {
                // The pending list is rebuilt from scratch, so a texture queued earlier but not
                // yet loaded is queued again only if it passes the filter below.
                pendingTextures.clear();
                Enumeration<MemObject> objs = pool.elements();
                while (objs.hasMoreElements()) {
                    MemObject obj = objs.nextElement();
                    if (obj instanceof GlRenderable) {
                        GlRenderable texture = (GlRenderable) obj;
                        // Skipped when it has no id yet (-1) while a bitmap is kept or present.
                        // Every other texture, including one that already has an id, is queued and
                        // given a new id.
                        if (texture.getTextureId() == -1 && (texture.isBitmapKept() || texture.hasBitmap())) {
                            continue;
                        }
                        pendingTextures.add(texture);
                    }
                }
            }
            // The allocation record is emptied and then refilled with exactly the ids generated
            // here.
            GlTextureUtil.clearAllocedTextureIds();
            final int size = pendingTextures.size();
            int[] resourceIds = new int[size];
            // Example: three queued textures give a three-element array, and texture i receives
            // resourceIds[i].
            gl.glGenTextures(size, resourceIds, 0);
            for (int i = 0; i < size; i++) {
                final GlRenderable r = pendingTextures.get(i);
                int old = r.getTextureId();
                r.setTextureId(resourceIds[i]);
                if (LibConfig.tracing) {
                    FileLogger.debug(TAG, "generateTextureId " + r.getTextureId() + ", old " + old);
                }
            }
            GlTextureUtil.insertUsedTextureIds(resourceIds);
        }
    }

    public static final void releasePendingTextures(final GL10 gl) {
        // Loads at most 29 queued textures per call, front first; i is incremented before the
        // check, so the 30th pass breaks. Example: 45 pending textures take two calls, loading 29
        // and then 16.
        int i = 0;
        if (pendingTextures != null && pendingTextures.size() > 0) {
            synchronized (pendingTextures) {
                while (pendingTextures.size() > 0) {
                    // 每次最多加载29个
                    i++;
                    if (i >= 30) {
                        break;
                    }
                    pendingTextures.remove(0).loadTexture(gl);
                }
                return;
            }
        }
    }

    public static final boolean isPendingEmpty() {
        return pendingTextures.size() == 0;
    }

    public static boolean contains(String key) {
        return pool != null ? pool.containsKey(key) : false;
    }

    /**
     * Does not retain; getTexture is the variant that takes a counted reference.
     */
    public static final MemObject get(String key) {
        if (!TextUtils.isEmpty(key) && pool != null) {
            return pool.get(key);
        }
        return null;
    }

    /**
     * Clears current pool and releases the graphic specific resources.
     */
    public static final void clear() {
        // Frees every entry that is not yet released, whatever its count. Loaded textures give up
        // their ids and are set to -1 before freeResources runs. Released entries are skipped but
        // still removed by the final pool.clear.
        if (pool != null) {
            clearing = true;
            try {
                if (LibConfig.tracing) {
                    FileLogger.debug(TAG, "clearPool begin.... " + (pool == null));
                }

                // Hashtable's element enumeration is not fail-fast, so removeByName calls made
                // from freeResources during this walk do not abort it.
                Enumeration<MemObject> objs = pool.elements();
                ArrayList<Integer> aryTextureIds = new ArrayList<Integer>();

                int i = 0;
                MemObject obj;
                while (objs.hasMoreElements()) {
                    obj = objs.nextElement();
                    if (!obj.isReleased()) {
                        i++;
                        if (obj instanceof GlRenderable) {
                            GlRenderable r = (GlRenderable) obj;
                            if (r.isLoaded()) {
                                aryTextureIds.add(r.getTextureId());
                                r.setTextureId(-1);
                            }
                        }
                        obj.freeResources();
                    }
                }
                int iSize = aryTextureIds.size();
                if (iSize > 0) {
                    int textureIds[] = new int[iSize];
                    for (int j = 0; j < iSize; j++) {
                        // Copies the ids in their original order by taking each one from the front
                        // of the list.
                        textureIds[j] = aryTextureIds.remove(0);
                    }
                    // When no callback is set or it has been collected, nothing else is told about
                    // these ids.
                    ReleaseCallback callback = releaseCallback == null ? null : releaseCallback.get();
                    if (callback != null) {
                        callback.deferDeleteTextures(textureIds);
                    }
                }
                GlTextureUtil.clearAllocedTextureIds();
                if (LibConfig.tracing)
                    FileLogger.debug(TAG, "clearPool end...." + ",clear size:" + i);
            } catch (Exception e) {
                FileLogger.warn(TAG, "clearPool", e);
            }
            // Reached even when the loop threw, because the catch above absorbs the exception, so
            // put accepts objects again afterwards.
            clearing = false;
            try {
                pool.clear();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removes the object with a <code>name</code> from the pool.
     * 
     * @param name
     *            unique name of rendered object
     */
    public static final void removeByName(String name) {
        // Drops only the table entry and leaves the object's count and resources alone;
        // BitmapMemObject.freeResources uses this to take itself out.
        if (pool != null) {
            if (!TextUtils.isEmpty(name)) {
                pool.remove(name);
            }
        }
    }
}
