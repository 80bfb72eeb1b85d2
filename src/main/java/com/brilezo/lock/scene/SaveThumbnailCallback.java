/*
 * Background task that saves the scene's pixels as a full image and a 360 by 600 thumbnail in the
 * storage path's diy_plan/img directory, then broadcasts the thumbnail path. Both file names come
 * from GlobalParam.diyRms, keeping only their name part. Whatever happens, the finally block calls
 * LockSceneMode.markCanTouch on the owner.
 */
package com.brilezo.lock.scene;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brilezo.lock.blur.ViewPictureUtils;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.graphics.BitmapUtils;
import com.telmerex.lib.graphics.gl10.GlScreen;

import java.io.File;

final class SaveThumbnailCallback implements TaskHandler {

    final int[] fillColors;

    final LockSceneMode owner;

    SaveThumbnailCallback(LockSceneMode sceneMode, int[] pixels) {
        owner = sceneMode;
        fillColors = pixels;
    }

    @Override
    public final void handle(TaskArgs args) {

        try {
            String fullImgPath = GlobalParam.diyRms.getFullImgPath();
            String thumbPath = GlobalParam.diyRms.getThumbPath();
            File dir = FlockerUtils.getOrCreateDir(GlobalParam
                            .getStoragePath() +
                            "/DockLock_Full/diy_plan/img/");
            Bitmap bitmap1 = null;
            if (!TextUtils.isEmpty(fullImgPath)) {
                Bitmap bitmap = ViewPictureUtils.createBitmap(
                        fillColors,
                        GlScreen.designWidth,
                        GlScreen.designHeight - GlobalParam.navBarHeight);
                bitmap1 = bitmap;
                // Only the stored path's file name is used; the file always goes into the
                // directory created above.
                File file2 = new File(dir, FileUtils.getFileName(fullImgPath));
                BitmapUtils.saveToFile(bitmap, file2);
            }
            // No thumbnail is made without a full image, and the thumbnail is stretched to exactly
            // 360 by 600 regardless of aspect ratio.
            if (bitmap1 != null) {
                if (!TextUtils.isEmpty(thumbPath)) {
                    Bitmap bitmap =
                            Bitmap.createScaledBitmap(bitmap1, 360, 600, true);
                    if (bitmap != null) {
                        File file = new File(dir,
                                FileUtils.getFileName(thumbPath));
                        BitmapUtils.saveToFile(bitmap, file);
                        bitmap.recycle();
                    }
                }
                bitmap1.recycle();
            }

            // The isThemeLoaded flag is consumed once, running ScapeDiyController.checkDeleteImg
            // on the first save after it is set.
            if (GlobalParam.isThemeLoaded) {
                GlobalParam.isThemeLoaded = false;
                ScapeDiyController.checkDeleteImg();
            }
            String filePath = thumbPath;
            // The small extra carries the configured thumbnail path even when no thumbnail was
            // written.
            FLockerApp.appContext.sendBroadcast(new Intent(
                    "com.brilezo.lock.diy.scene.image.change").
                    putExtra("small", filePath));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LockSceneMode.markCanTouch(owner);
        }
    }
}
