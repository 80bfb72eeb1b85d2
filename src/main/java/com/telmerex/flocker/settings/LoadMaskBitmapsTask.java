/*
 * Decodes a photo plus two overlay images on a background thread and installs them into the
 * activity's picture view. Slot 0 is the user's photo, decoded within screen-size limits; decoding
 * it also stores its local path in the activity's pendingPath. Later slots load from assets or
 * through TextureLoader, depending on the activity's hasStyle flag. onPostExecute stores the
 * decoded bitmaps as originalBitmap, maskBitmap and resultBitmap, hands them to pictureView, and
 * swaps the toolbar for the loading view. Its failure branch shows a toast and restores the
 * toolbar; when a result array exists there, every decoded bitmap is recycled first.
 */
package com.telmerex.flocker.settings;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.taltenia.loader.TextureLoader;
import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.graphics.BitmapUtils;

import java.lang.ref.WeakReference;

/**
 * Takes image Uris and yields bitmaps in the same order; the activity is held weakly so it can
 * still be collected while decoding runs.
 */
final class LoadMaskBitmapsTask extends TaskExecutor<Uri, Void, Bitmap[]> {
    private final WeakReference<DiyMaskActivity> activityRef;

    public LoadMaskBitmapsTask(final DiyMaskActivity activity) {
        activityRef = new WeakReference<DiyMaskActivity>(activity);
    }

    /**
     * Returns an array parallel to params, where a null Uri leaves its slot null. For example,
     * photo, mask and no-mask Uris give three bitmaps at 0, 1 and 2. Null or empty params, or any
     * exception, give null and drop whatever was already decoded.
     */
    private Bitmap[] decodeBitmaps(final Uri... params) {
        if (params == null || params.length == 0) {
            return null;
        }
        try {
            Bitmap[] bitmaps = new Bitmap[params.length];
            if (params[0] != null) {
                // The photo is bounded by GlobalParam.minScreenSize and usableHeight, and
                // pendingPath is written onto the activity from this background thread.
                bitmaps[0] = FlockerUtils.decodeDiyBitmap(activityRef.get(), params[0], GlobalParam.minScreenSize, GlobalParam.usableHeight);
                activityRef.get().pendingPath = FlockerUtils.getLocalImagePath(activityRef.get(), params[0]);
            }

                for (int i = 1; i < bitmaps.length; i++) {
                    if (params[i] == null) {
                        continue;
                    }
                    // hasStyle decides how each Uri path is read: as an asset name through the app
                    // context, or as a path for TextureLoader.
                    if(activityRef.get().hasStyle){
                        bitmaps[i] = BitmapUtils.loadAssetBitmap(FLockerApp.appContext, params[i].getPath());
                    }else{
                        bitmaps[i] = TextureLoader.loadBitmap(params[i].getPath());
                    }

                }
            return bitmaps;
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected final Bitmap[] doInBackground(final Uri... params) {
        return decodeBitmaps(params);
    }

    @Override
    protected final void onPostExecute(final Bitmap[] result) {
        boolean cancel = false;
        // Cancelled, activity gone, progress dialog already cleared, or no photo all count as
        // failure. Any decoded bitmaps are recycled because none will reach the activity.
        if (isCancelled() || activityRef == null || activityRef.get() == null
                || activityRef.get().progressDialog == null || result == null
                || result[0] == null) {
            if (result != null) {
                for (Bitmap bitmap : result) {
                    if (bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
            cancel = true;
        }

        try {
            if (!cancel) {
                activityRef.get().originalBitmap = result[0];
                if (activityRef.get().originalBitmap == null
                        || activityRef.get().originalBitmap.isRecycled()) {
                    cancel = true;
                } else {
                        // Reading slots 1 and 2 assumes at least three Uris were passed, as
                        // ResolveImageUriTask does.
                        activityRef.get().maskBitmap = result[1];
                        activityRef.get().resultBitmap = result[2];

                    // A missing mask or result bitmap finishes the activity with its own decode
                    // toast instead of taking the generic failure branch.
                    if (activityRef.get().maskBitmap == null
                            || activityRef.get().resultBitmap == null) {
                        DialogHelper.showToastResource(FLockerApp.appContext,
                                R.string.diy_mask_decode_bitmap_failed);
                        activityRef.get().finish();
                        return;
                    }

                    // Mask bitmaps, scale and pendingPath are handed over before the original
                    // image is set and a redraw is requested.
                    activityRef.get().pictureView.setMaskBitmaps(activityRef.get().maskBitmap,
                            activityRef.get().resultBitmap, activityRef.get().scale, activityRef.get().pendingPath);
                    activityRef.get().pictureView.setImageBitmap(
                            activityRef.get().originalBitmap);
                    activityRef.get().pictureView.postInvalidate();

                        // Success hides the toolbar and shows the loading view, the reverse of the
                        // failure branch below.
                        activityRef.get().toolbarView.setVisibility(View.GONE);


                    activityRef.get().loadingView.setVisibility(View.VISIBLE);

                    if (activityRef.get().progressDialog != null) {
                        activityRef.get().progressDialog.dismiss();
                        // Clearing the field makes the null check above send any later run to the
                        // failure branch.
                        activityRef.get().progressDialog = null;
                    }
                }
            }

            if (cancel) {

                // The toast is shown even when the activity is already gone; view resets need a
                // live activity.
                DialogHelper.showToastResource(FLockerApp.appContext, R.string.diy_mask_failed);

                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().pictureView.setImageBitmap(null);
                    activityRef.get().toolbarView.setVisibility(View.VISIBLE);
                    activityRef.get().loadingView.setVisibility(View.GONE);
                    if (activityRef.get().progressDialog != null) {
                        activityRef.get().progressDialog.dismiss();
                        activityRef.get().progressDialog = null;
                    }
                } else {
                    return;
                }
            }
        } catch (final Exception e) {
            // Errors while updating views are printed and swallowed, so no exception escapes
            // onPostExecute.
            e.printStackTrace();
        }
    }
}
