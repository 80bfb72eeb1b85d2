/*
 * Turns a captured frame into the blurred backdrop. It halves the pixel grid, applies a stack blur
 * of radius 28, wraps the result in an ARGB bitmap, publishes it as GaussBlur's sprite and sets a
 * null overlay.
 */
package com.brilezo.lock.blur;

import android.graphics.Bitmap;

import com.taltenia.Sprite;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.telmerex.lib.graphics.BitmapUtils;
import com.telmerex.lib.graphics.PixelUtils;
import com.telmerex.lib.log.FileLogger;

/**
 * Blur Task Pixels
 * Blur Bitmap 
 */
final class PixelBlurTask implements TaskHandler {

    final int[] pixels;

    final int width;

    final int height;

    final Object owner;

    PixelBlurTask(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        // The only constructor sets no owner, so setOverlay always receives null from this task.
        this.owner = null;
    }

    @Override
    public final void handle(final TaskArgs args) {
        try {
            GaussBlur.pendingTask = null;
            int[] data = PixelUtils.halfScale(pixels, width, height);
            // Sizes are halved by shifting, so 720 by 1231 gives 360 by 615; setPixels below needs
            // halfScale to return at least that many pixels.
            int srcWidth = this.width >> 1;
            int srcHeight = this.height >> 1;

            BitmapUtils.stackBlurPixels(data, 28, srcWidth, srcHeight);
            Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(data, 0, srcWidth, 0, 0, srcWidth, srcHeight);
            GaussBlur.blurBitmap = new Sprite("gl-gauss-bmp:"
                    +System.currentTimeMillis());
            GaussBlur.blurBitmap.setBitmap(bitmap);
            LockSceneMode.setOverlay(owner);
        } catch (Exception e) {
            FileLogger.error("MElePopApp setGaussBitmap()");
            FileLogger.error(e);
        }
    }

}
