package com.taltenia.loader;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.taltenia.NinePatchTexture;
import com.taltenia.Sprite;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.graphics.gl10.GlRenderable;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;

/**
 * Makes textures from image files, assets, drawable resources and drawables. Each one is kept in
 * MemoryPool under its key, and a second request for the key gets the pooled one. Every returned
 * texture is counted for the caller, who releases it when done.
 */
public final class TextureLoader {
    private TextureLoader() {
    }

    /**
     * @param path an absolute image file, or else a path in the assets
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
        sprite.setPath(path, assets());
        sprite.setBitmap(bitmap);
        MemoryPool.put(path, sprite);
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
        sprite.setEnabled(keepBitmap);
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
     * @param path an absolute image file, or else a path in the assets
     * @return the decoded bitmap, or null when it cannot be read
     */
    public static Bitmap loadBitmap(String path) {
        return Sprite.decodeBitmap(path, assets());
    }

    /**
     * @return the application's assets, or null before the application is made
     */
    private static AssetManager assets() {
        return FLockerApp.appContext == null ? null : FLockerApp.appContext.getAssets();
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
