package com.taltenia.sprite.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.telmerex.lib.graphics.gl10.GlRenderable;
import com.telmerex.lib.graphics.gl10.flash.FlashSpriteBase;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;
import com.telmerex.lib.log.FileLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An animation loaded from a .bin file and the images next to it, from the assets (a relative
 * root such as "LOC_SPRITE/") or from the file system (an absolute root).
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
     * for it. An image whose bytes were read whole may have been changed before decoding, so it
     * keeps its bitmap instead of being read again from the path.
     */
    @Override
    protected GlRenderable createImage(Bitmap bmp, String path, String pathVariant, boolean fullyLoaded) {
        if (bmp == null) {
            return null;
        }
        com.taltenia.Sprite image = new com.taltenia.Sprite(path);
        if (!fullyLoaded) {
            image.setPath(pathVariant);
        }
        image.setEnabled(fullyLoaded || keepOriginal);
        image.setBitmap(bmp);
        MemoryPool.put(path, image);
        return image;
    }

    /**
     * @param pageNo -1 for the file itself, else the page of a .bin of several pages
     */
    @Override
    protected InputStream openAsset(String[] names, int pageNo, String suffix) {
        for (String name : names) {
            if (name == null) {
                continue;
            }
            String path = name;
            if (pageNo >= 0 && suffix != null && name.endsWith(suffix)) {
                path = name.substring(0, name.length() - suffix.length()) + "_" + pageNo + suffix;
            }
            try {
                if (path.startsWith("/")) {
                    File file = new File(path);
                    if (file.exists()) {
                        return new FileInputStream(file);
                    }
                } else if (context != null) {
                    return context.getAssets().open(path);
                }
            } catch (IOException e) {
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
