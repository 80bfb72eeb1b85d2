/*
 * Decodes a picked image for PictureScreenActivity in the background and shows it in the
 * activity's PictureView. onPreExecute puts up a cancellable progress dialog tied to
 * LoadPictureCancelListener. doInBackground resolves the first Uri to a file path where possible
 * and decodes a bitmap sized to the activity's screen. onPostExecute either shows the image with
 * its edit controls or an error toast, and cancellation or failure resets the screen to the pick
 * button.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.app.CustomDialog;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.graphics.ImageResizer;
import com.telmerex.lib.log.FileLogger;

import java.lang.ref.WeakReference;

final class LoadPictureTask extends TaskExecutor {

    /**
     * Held weakly so the task does not pin the activity; each use re-reads get().
     */
    private final WeakReference<PictureScreenActivity> activityRef;
    private CustomDialog progressDialog;

    public LoadPictureTask(final PictureScreenActivity pictureScreenActivity) {
        activityRef = new WeakReference<PictureScreenActivity>(pictureScreenActivity);
    }

    @SuppressWarnings("ConstantConditions")
    private Bitmap loadBitmap(Uri... uris) {
        Bitmap result;
        try {
            if (AppFeatures.debugLog)
                FileLogger.debug("FL.Core.ChoosePic",
                        "Start GetUriTask :" + uris[0]);
            // Only uris[0] is used and extra arguments are ignored. An empty path means no local
            // file was found, and the Uri is then decoded directly.
            String path = FlockerUtils.getLocalImagePath(activityRef.get(), uris[0]);
            if (AppFeatures.debugLog)
                FileLogger.debug("FL.Core.ChoosePic",
                        "GetUriTask getLocalImageFilePath : " + path);
            // The path is recorded on the view even when empty, before decoding starts.
            activityRef.get().pictureView.setImagePath(path);
            if (!TextUtils.isEmpty(path)) {
                // The activity's screenWidth and screenHeight are passed as the target size for
                // decoding.
                result = ImageResizer.decodeBitmapFromFile(path,
                        activityRef.get().screenWidth,
                        activityRef.get().screenHeight,
                        null,
                        false);
            } else {
                result = ImageResizer.decodeBitmapFromUri(activityRef.get(), uris[0],
                        activityRef.get().screenWidth,
                        activityRef.get().screenHeight,
                        null,
                        false);
            }
        } catch (Exception e) {
            // Any failure, including a collected activity making get() null, yields null, which
            // onPostExecute reports as an image error.
            result = null;
            if (AppFeatures.debugLog)
                FileLogger.debug("FL.Core.ChoosePic", "GetUriTask error:"
                        + e.getMessage());
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object... args) {
        // The varargs arrive as Object[]; copyOf with Uri[].class rebuilds them as Uri[] and
        // throws ArrayStoreException if an argument is not a Uri.
        return loadBitmap(java.util.Arrays.copyOf(args, args.length, Uri[].class));
    }

    @Override
    protected final void onCancelled() {
        if (AppFeatures.debugLog)
            FileLogger.debug("FL.Core.ChoosePic", "Get Uri Task onCancelled");
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (activityRef != null && activityRef.get() != null) {
            try {
                // Restores the pick state: no image, controls hidden, pick button shown; an NPE
                // from views already gone is swallowed.
                activityRef.get().pictureView.setImage((Bitmap) null);
                activityRef.get().controlLayout.setVisibility(View.GONE);
                activityRef.get().pickButton.setVisibility(View.VISIBLE);
                PictureScreenActivity.hideLoading(activityRef.get());
            } catch (NullPointerException npe) {
            }
        }
    }

    @Override
    protected final void onPostExecute(Object res) {
        final Bitmap result = (Bitmap) res;
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A cancelled task or a collected activity falls to the else branch, which recycles the
        // bitmap since nothing will display it.
        if (!isCancelled() && activityRef.get() != null) {
            final PictureScreenActivity activity = activityRef.get();
            try {
                PictureScreenActivity.hideLoading(activity);
                // A recycled bitmap cannot be drawn, so it takes the same path as a decode
                // failure.
                if (result != null && !result.isRecycled()) {
                    activity.pictureView.setImage(result);
                    activity.pictureView.setVisibility(View.VISIBLE);
                    activity.pictureView.postInvalidate();
                    activity.toggleButton.setText(R.string.diy_picture_preview);
                    activity.controlLayout.setVisibility(View.VISIBLE);
                    activity.pickButton.setVisibility(View.GONE);
                } else {
                    DialogHelper.showToastResource(activity, R.string.notify_get_image_error);
                    activity.pictureView.setImage((Bitmap) null);
                    activity.controlLayout.setVisibility(View.GONE);
                    activity.pickButton.setVisibility(View.VISIBLE);
                }


            } catch (NullPointerException npe) {
                // On a null view part way through, the bitmap is recycled to release its pixels.
                if (result != null) result.recycle();
            }
        } else {
            if (result != null) result.recycle();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected final void onPreExecute() {
        try {
            Resources res = activityRef.get().getResources();
            Activity activity = activityRef.get();
            res.getString(R.string.dlg_wait);
            progressDialog = DialogHelper.createPromptDialog(activity, res.getString(R.string.process_wait), true);
            // Cancelling the dialog cancels this task; if anything here fails, the task still
            // runs, only without a dialog.
            progressDialog.setOnCancelListener(new LoadPictureCancelListener(this));
        } catch (Exception e) {
        }
    }
}
