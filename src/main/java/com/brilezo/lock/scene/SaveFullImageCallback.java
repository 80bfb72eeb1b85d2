/*
 * Background task that turns a captured pixel array into a bitmap and saves it, scaled down when
 * wide, as the static view file for the current page count, or deletes that file when no bitmap is
 * produced.
 */
package com.brilezo.lock.scene;

import android.graphics.Bitmap;

import com.brilezo.lock.blur.ViewPictureUtils;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.telmerex.lib.graphics.BitmapUtils;
import com.telmerex.lib.graphics.gl10.GlScreen;

import java.io.File;

final class SaveFullImageCallback implements TaskHandler {

    final LockSceneMode owner;

    SaveFullImageCallback(LockSceneMode sceneMode) {
        owner = sceneMode;
    }

    @Override
    public final void handle(TaskArgs args) {
        try {
            // The payload is cast to an int pixel array sized minScreenSize by the design height
            // minus the navigation bar, and cleared once converted.
            Bitmap bitmap = ViewPictureUtils.createBitmap((int[]) args.payload,
                    GlobalParam.minScreenSize,
                    GlScreen.designHeight - GlobalParam.navBarHeight);
            args.payload = null;
            if (bitmap != null) {
                File file = ViewPictureUtils.staticViewFile(GlobalParam.pageCount);
                if (!ViewPictureUtils.isFresh(file)) {
                    file.delete();
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Caps the saved width at 512 on screens wider than 480 and at 256 otherwise,
                // keeping the aspect ratio in integer math. Example: 720 by 1200 becomes 512 by
                // 853.
                int max = GlobalParam.minScreenSize > 480 ? 512 : 256;
                if (width > max) {
                    Bitmap temp = Bitmap.createScaledBitmap(bitmap,
                            max,
                            height * max / width,
                            true);
                    bitmap.recycle();
                    BitmapUtils.saveToFile(temp, file);
                    temp.recycle();
                } else {
                    BitmapUtils.saveToFile(bitmap, file);
                    bitmap.recycle();
                }
            } else {
                args.payload = null;
                ViewPictureUtils.deleteStaticView(GlobalParam.pageCount);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
