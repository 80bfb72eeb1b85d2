/*
 * Blurs a bitmap that is already loaded, on a worker thread, and scales it to at most 512 on each
 * side. It then publishes the result as the shared GaussBlur sprite and hands the owner to
 * LockSceneMode as the overlay.
 */
package com.brilezo.lock.blur;

import android.graphics.Bitmap;

import com.taltenia.Sprite;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.telmerex.lib.graphics.BitmapUtils;
import com.telmerex.lib.graphics.gl10.GlTextureUtil;
import com.telmerex.lib.log.FileLogger;

/**
 * Blur Task Bitmap
 
 * Request Blur Bitmap
 */
final class BitmapBlurTask implements TaskHandler {

    final Bitmap bitmap;

    final boolean scaleToFit = true;

    final Object owner;

    BitmapBlurTask(Bitmap bitmap, Object owner) {
        this.bitmap = bitmap;
        this.owner = owner;
    }

    @Override
    public final void handle(final TaskArgs args) {
        try {
            // Clearing the shared handle first means GaussBlur.release no longer tries to remove
            // this task from the pool once it has started.
            GaussBlur.pendingTask = null;
            if (scaleToFit) {
                Bitmap scaled = null;
                Bitmap result = null;
                scaled = BitmapUtils.blur(bitmap);
                // The source is recycled right after blurring, so callers must not use the bitmap
                // they passed in once this task has run.
                bitmap.recycle();
                int x = 0;
                int y = 0;
                x = scaled.getWidth();
                y = scaled.getHeight();
                int nx, ny;
                nx = GlTextureUtil.nextPowerOfTwo(x);
                ny = GlTextureUtil.nextPowerOfTwo(y);
                // Each side is capped after rounding: if nextPowerOfTwo returns 1024 for a side,
                // that side becomes 512.
                if (ny > 512) {
                    ny = 512;
                }
                if (nx > 512) {
                    nx = 512;
                }
                // Rescales only when a side changed; the blurred intermediate is then recycled and
                // replaced by the scaled copy.
                if (nx != x || ny != y) {
                    result = Bitmap.createScaledBitmap(scaled, nx, ny, true);
                    scaled.recycle();
                    scaled = result;
                }
                if (scaled != null) {
                    GaussBlur.blurBitmap = new Sprite("gl-gauss-bmp:"
                            +System.currentTimeMillis());
                    GaussBlur.blurBitmap.setBitmap(scaled);
                }
            }
            LockSceneMode.setOverlay(owner);
        } catch (Exception e) {
            FileLogger.error("MElePopApp setGaussBitmap()");
            FileLogger.error(e);
        }
    }
}
