/*
 * Turns captured pixels into a saved blurred picture. It builds a bitmap, shrinks it to at most
 * 256 or 512 per side and blurs it. It then writes the result to the current page's gauss file,
 * named with the custom key when GaussBlur.useCustomName is set. Finally it may publish the result
 * as the sprite, and it sets the owner as overlay.
 */
package com.brilezo.lock.blur;

import android.graphics.Bitmap;

import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.telmerex.lib.graphics.BitmapUtils;
import com.telmerex.lib.graphics.gl10.GlTextureUtil;
import com.telmerex.lib.log.FileLogger;

/**
 * Blur Task Bitmap pixels
 * 缩放、模糊并保存截取的画面
 */
final class ScaledBlurTask implements TaskHandler {

    final int[] pixels;

    final int width;

    final int height;

    /**
     * When false the result is only saved to disk, and the sprite already on screen is kept.
     */
    final boolean useCache;

    final Object owner;

    ScaledBlurTask(int[] pixels, int width, int height, boolean useCache,
            Object owner) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.useCache = useCache;
        this.owner = owner;
    }

    @Override
    public final void handle(final TaskArgs args) {
        try {
            GaussBlur.pendingTask = null;
            Bitmap rawbitmap = ViewPictureUtils.createBitmap(pixels, width, height);
            int x = rawbitmap.getWidth();
            int y = rawbitmap.getHeight();
            // Screens whose minScreenSize exceeds 480 get a cap of 512; smaller ones get 256.
            int max = 256;
            if (GlobalParam.minScreenSize > 480) {
                max = 512;
            }
            Bitmap scaled = rawbitmap;
            Bitmap result = null;

            // Wide frames keep their aspect ratio for the height before rounding. For example, 720
            // by 1232 with max 512 gives 512 * 1232 / 720 = 876, which nextPowerOfTwo rounds and
            // the check caps at 512; the width is set to max directly.
            if (x > max) {
                y = max * y / x;
                y = GlTextureUtil.nextPowerOfTwo(y);
                if (y > max) {
                    y = max;
                }
                scaled = Bitmap.createScaledBitmap(rawbitmap, max, y, true);

                if (scaled != rawbitmap) {
                    rawbitmap.recycle();
                }
                rawbitmap = scaled;
            } else {
                // Frames no wider than max are rounded per side and capped, so each side ends at
                // or below max.
                x = GlTextureUtil.nextPowerOfTwo(x);
                y = GlTextureUtil.nextPowerOfTwo(y);
                if (x > max) {
                    x = max;
                }
                if (y > max) {
                    y = max;
                }
                scaled = Bitmap.createScaledBitmap(rawbitmap, x, y, true);
            }

            // The pre-blur bitmap is recycled once blurred; result is the bitmap that is saved and
            // possibly shown.
            result = BitmapUtils.blur(scaled);
            scaled.recycle();
            scaled = null;
            if (GaussBlur.useCustomName) {
                BitmapUtils.saveToFile(result, ViewPictureUtils.gaussFileByName(GlobalParam.pageCount
                        + "_" + GaussBlur.customName));
            } else {
                BitmapUtils.saveToFile(result, ViewPictureUtils.gaussFile(GlobalParam.pageCount));
            }
            if (useCache) {
                if (result != null) {
                    GaussBlur.blurBitmap = new Sprite("gl-gauss-bmp"
                            +System.currentTimeMillis());
                    GaussBlur.blurBitmap.setBitmap(result);
                }
            }
            LockSceneMode.setOverlay(owner);
        } catch (Exception e) {
            FileLogger.error("MElePopApp setGaussBitmap()");
            FileLogger.error(e);
        }
    }

}
