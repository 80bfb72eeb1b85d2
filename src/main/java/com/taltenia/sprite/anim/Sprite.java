package com.taltenia.sprite.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.brilezo.lock.resource2.SceneResources;
import com.telmerex.lib.graphics.gl10.GlRenderable;
import com.telmerex.lib.graphics.gl10.flash.FlashSpriteBase;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;
import com.telmerex.lib.log.FileLogger;

import java.io.InputStream;

/**
 * An animation loaded from a .bin file and the images next to it, under an absolute root or a
 * scene key root (such as "LOC_SPRITE/" in the assets or "ZIP7/SPRITE/"; see
 * SceneResources.openDataStream).
 * <p>
 * A .bin of several pages keeps page n in the file named with "_n" before the suffix: "a.bin"
 * with two pages reads "a_0.bin" and "a_1.bin" after its header.
 */
public class Sprite extends FlashSpriteBase {

    /**
     * An empty sprite, to be filled by copyFrom.
     */
    public Sprite() {
        super();
    }

    /**
     * Loads root + file.
     *
     * @param density the screen size that picks the image variants; 0 or less takes the
     *            device's (its shorter side in pixels)
     */
    public Sprite(Context context, String root, String file, int density) {
        super();
        this.context = context;
        if (density > 0) {
            screenDensity = density;
        } else if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenDensity = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        load(root, file);
    }

    /**
     * Makes the texture of one image and pools it under its path, where loadImageByScale looks
     * for it. Only a plain image file is read again after upload; one whose bytes were read whole
     * (and may have been changed before decoding) or that lies under a scene key keeps its bitmap.
     */
    @Override
    protected GlRenderable createImage(Bitmap bmp, String path, String pathVariant, boolean fullyLoaded) {
        if (bmp == null) {
            return null;
        }
        com.taltenia.Sprite image = new com.taltenia.Sprite(path);
        if (!fullyLoaded && pathVariant.startsWith("/")) {
            image.setPath(pathVariant);
        }
        image.setKeepBitmap(fullyLoaded || keepOriginal || !path.startsWith("/"));
        // Bytes read whole are a photo image's, stored backwards: a new file for it (a DIY face)
        // is read the same way.
        image.setBackwards(fullyLoaded);
        image.setBitmap(bmp);
        MemoryPool.put(path, image);
        return image;
    }

    /**
     * Opens the first of names that can be read: an absolute file or a scene key (see
     * SceneResources.openDataStream).
     *
     * @param pageNo -1 for the file itself, else the page of a .bin of several pages
     */
    @Override
    protected InputStream openAsset(String[] names, int pageNo, String suffix) {
        for (String name : names) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            String path = name;
            if (pageNo >= 0 && suffix != null && name.endsWith(suffix)) {
                path = name.substring(0, name.length() - suffix.length()) + "_" + pageNo + suffix;
            }
            try {
                InputStream in = SceneResources.openDataStream(path);
                if (in != null) {
                    return in;
                }
            } catch (Exception e) {
                FileLogger.warn(TAG, "openAsset " + path + ": " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Loads one image per action name, in the order of the names.
     */
    @Override
    protected void loadActions() {
        if (actionNames == null) {
            images = new GlRenderable[0];
            return;
        }
        images = new GlRenderable[actionNames.length];
        for (int i = 0; i < actionNames.length; i++) {
            images[i] = loadImageByScale(actionNames[i], i);
        }
        needsTextureInit = true;
    }
}
