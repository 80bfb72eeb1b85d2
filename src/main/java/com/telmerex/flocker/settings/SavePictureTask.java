/*
 * Saves the image shown in a PictureView as a custom lock scene, off the main thread behind a
 * progress dialog. saveBitmap writes a full-size JPEG and a grid thumbnail into the scene image
 * directory, then copies both into the diy folder. It then registers the copies as the scene with
 * id 1, stamps that scene's row in NewSceneContract and broadcasts the change. onPostExecute
 * finishes PictureScreenActivity only when the save returned true; a failure just dismisses the
 * dialog and leaves the user on the screen.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.telmerex.flocker.R;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.brilezo.lock.resource2.SceneResources;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.app.CustomDialog;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.graphics.BitmapUtils;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.widget.PictureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

final class SavePictureTask extends TaskExecutor {

    private final WeakReference<PictureScreenActivity> activityRef;

    private CustomDialog progressDialog;

    public SavePictureTask(
            final PictureScreenActivity pictureScreenActivity) {
        activityRef = new WeakReference<PictureScreenActivity>(pictureScreenActivity);
    }

    private Boolean saveBitmap(PictureView... args) {
        boolean result = false;
        FileOutputStream fos = null;
        // Only args[0] is saved; with no view there is nothing to write.
        if (args == null || args.length == 0) {
            return false;
        }
        try {
            final Bitmap bitmap = args[0].getImage();
            if (bitmap == null || bitmap.isRecycled()) {
                if(AppFeatures.debugLog) FileLogger.debug("FL.Core.ChoosePic", "SaveImage failed, getImage is null");
                return false;
            }

            final File diyDir = FlockerUtils.getOrCreateDir("/DockLock_Full/diy/");
            FlockerUtils.createNoMediaFile(diyDir);
            final File imageDir = SceneResources.getImageDir(FLockerApp.appContext);
            // All four files share one millisecond timestamp name, the thumbnails with an "s_"
            // prefix, for example 1234.jg and s_1234.jg in both imageDir and diyDir.
            final String diyFileName = System.currentTimeMillis() + ".jg";
            final String diyThumbFileName = "s_" + diyFileName;

            File imageFile = new File(imageDir, diyFileName);
            File thumbFile = new File(imageDir, diyThumbFileName);
            File diyImageFile = new File(diyDir, diyFileName);
            File diyThumbFile = new File(diyDir, diyThumbFileName);

            fos = new FileOutputStream(imageFile);
            // Full image at JPEG quality 95; the stream is closed before fos is reused for the
            // thumbnail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.flush();
            fos.close();

            fos = new FileOutputStream(thumbFile);
            final Resources resources = activityRef.get().getResources();
            final int screenWidth = resources
                    .getDisplayMetrics().widthPixels;
            // Thumbnail width is a third of the screen left after three grid margins, and height
            // is 1.625 times that. Example: width 1080 px and margin 12 px give (1080 - 36) / 3 =
            // 348, height (int) 565.5 = 565.
            final int thumbWidth = (screenWidth
                    - 3
                    * resources
                    .getDimensionPixelOffset(R.dimen.scenes_grid_row_margin))
                    / 3;
            final Bitmap scaled = BitmapUtils.scaleBitmap(bitmap, thumbWidth, (int) (1.625F * thumbWidth));
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // Only the scaled copy is recycled; the source bitmap still belongs to the
            // PictureView.
            scaled.recycle();

            // The diy copies are made from the files just written, so they match what was saved in
            // imageDir.
            FileUtils.copyRecursively(imageFile, diyImageFile);
            FileUtils.copyRecursively(thumbFile, diyThumbFile);

            // Registers the diy copies, not the imageDir files, under scene id 1, the same id the
            // content update below targets.
            ScapeDiyController.useLocalImg(activityRef.get(), 1, diyImageFile.getPath(), diyThumbFile.getPath(), true);

            ContentValues values = new ContentValues();
            values.put("scene_get_time", Long.valueOf(System.currentTimeMillis()));
            // Stamps scene_get_time on the row whose scene_id is 1.
            activityRef.get().getContentResolver().update(NewSceneContract.contentUri, values, "scene_id=?", new String[]{"1"});

            // Two broadcasts, replace first and then add, announce the changed custom scene.
            activityRef.get().sendBroadcast(new Intent("com.brilezo.lock.scence.diy.replace"));
            activityRef.get().sendBroadcast(new Intent("com.brilezo.lock.scence.diy.add"));
            // Reached only after every step above succeeded; any exception leaves result false.
            result = true;
        } catch (Exception e) {
            FileLogger.error("FL.App", "save bitmap failed:", e);
            FileLogger.error(e);
        } finally {
            // Closes a stream left open when an exception hit between opening and closing; closing
            // an already closed FileOutputStream has no effect.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object... args) {
        return saveBitmap(java.util.Arrays.copyOf(args, args.length, PictureView[].class));
    }

    @Override
    protected final void onCancelled() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (activityRef != null && activityRef.get() != null)
            PictureScreenActivity.hideLoading(activityRef.get());
    }

    @Override
    protected final void onPostExecute(Object res) {
        Boolean result = (Boolean) res;
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A false or null result keeps the activity open, so the user can try again after the
        // dialog is gone.
        if(null != activityRef.get() && result != null && result) {
            PictureScreenActivity.hideLoading(activityRef.get());
            activityRef.get().finish();
        }
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    protected final void onPreExecute() {
        try {
            Resources res = activityRef.get().getResources();
            Activity activity = activityRef.get();
            res.getString(R.string.process_saveing);
            // This passes false as the third argument where the load tasks pass true; cancelling
            // the dialog still cancels the task through SavePictureCancelListener.
            progressDialog = DialogHelper.createPromptDialog(activity, res.getString(R.string.process_wait), false);
            progressDialog.setOnCancelListener(new SavePictureCancelListener(this));
        } catch (Exception e) {
        }
    }

}
