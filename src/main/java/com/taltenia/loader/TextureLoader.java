package com.taltenia.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.brilezo.lock.resource2.SceneResources;
import com.taltenia.NinePatchTexture;
import com.taltenia.Sprite;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.gl10.GlRenderable;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;
import com.telmerex.lib.log.FileLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes textures from image files, scene resources, drawable resources and drawables. Each one
 * is kept in MemoryPool under its key, and a second request for the key gets the pooled one.
 * Every returned texture is counted for the caller, who releases it when done.
 */
public final class TextureLoader {
    private static final String TAG = "TextureLoader";

    private TextureLoader() {
    }

    /**
     * @param path an absolute image file or a scene key (see SceneResources.openDataStream): a
     *            ZIP or WIDGET entry, scene_user_data/, widget_user_data/ or an asset path
     * @return the texture, or null when the image cannot be read
     */
    public static Sprite loadTexture(String path) {
        Sprite pooled = pooled(path);
        if (pooled != null) {
            return pooled;
        }
        Bitmap bitmap = loadBitmap(path);
        if (bitmap == null) {
            return null;
        }
        Sprite sprite = new Sprite(path);
        // A file is read again after the bitmap was let go; a scene key keeps its bitmap.
        if (path.startsWith("/")) {
            sprite.setPath(path);
        } else {
            sprite.setKeepBitmap(true);
        }
        sprite.setBitmap(bitmap);
        MemoryPool.put(path, sprite);
        return sprite;
    }

    /**
     * @param path an image file under the storage folder, such as "/DockLock_Full/ReAppImage/a.png"
     * @param keepBitmap true keeps the bitmap after upload
     * @return the texture, or null when the file is missing or cannot be read
     */
    public static Sprite loadTexture(String path, boolean keepBitmap) {
        File file = FlockerUtils.getStorageFile(path);
        Sprite sprite = file == null ? null : loadTexture(file.getAbsolutePath());
        if (sprite != null) {
            sprite.setKeepBitmap(keepBitmap);
        }
        return sprite;
    }

    /**
     * @param keepBitmap true keeps the bitmap after upload, as a drawable cannot be read again
     * @return the texture of the drawable, pooled under key; null without a drawable
     */
    public static Sprite loadTexture(String key, Drawable drawable, boolean keepBitmap) {
        Sprite pooled = pooled(key);
        if (pooled != null) {
            return pooled;
        }
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // A copy, because the texture recycles its bitmap when freed.
            Bitmap source = ((BitmapDrawable) drawable).getBitmap();
            bitmap = source.copy(Bitmap.Config.ARGB_8888, false);
        } else {
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        Sprite sprite = new Sprite(key);
        sprite.setKeepBitmap(keepBitmap);
        sprite.setBitmap(bitmap);
        MemoryPool.put(key, sprite);
        return sprite;
    }

    /**
     * @return the nine-patch texture of a drawable resource, pooled under key
     */
    public static NinePatchTexture loadNinePatch(String key, int resId) {
        GlRenderable pooled = MemoryPool.getTexture(key);
        if (pooled instanceof NinePatchTexture) {
            return (NinePatchTexture) pooled;
        }
        if (pooled != null) {
            ((Sprite) pooled).release();
        }
        Bitmap bitmap = BitmapFactory.decodeResource(FLockerApp.appContext.getResources(), resId);
        if (bitmap == null) {
            return null;
        }
        NinePatchTexture texture = new NinePatchTexture(key, resId);
        texture.setBitmap(bitmap);
        MemoryPool.put(key, texture);
        return texture;
    }

    /**
     * @param path an absolute image file or a scene key, as for loadTexture
     * @return the decoded bitmap, or null when it cannot be read
     */
    public static Bitmap loadBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = SceneResources.openDataStream(path);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            FileLogger.warn(TAG, "loadBitmap " + path, e);
        } catch (OutOfMemoryError e) {
            FileLogger.warn(TAG, "loadBitmap " + path, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * @return the pooled texture under key, counted for the caller, or null
     */
    private static Sprite pooled(String key) {
        GlRenderable pooled = MemoryPool.getTexture(key);
        if (pooled instanceof Sprite) {
            return (Sprite) pooled;
        }
        return null;
    }
}
