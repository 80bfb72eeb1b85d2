/*
 * Background step of the unlock-button rebuild. The work step reports success when a non-null
 * first bitmap is passed. The completion step dismisses the activity's progress dialog, then
 * finishes the activity on success or shows a failure toast. The activity is held weakly so a
 * pending task does not keep it alive.
 */
package com.telmerex.flocker.settings;

import android.graphics.Bitmap;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.device2.TaskExecutor;

import java.lang.ref.WeakReference;

final class DiyUnlockTask extends TaskExecutor {

    private final WeakReference<DiyUnlockButtonDialogActivity> activityRef;

    public DiyUnlockTask(DiyUnlockButtonDialogActivity activity) {
        activityRef = new WeakReference<DiyUnlockButtonDialogActivity>(activity);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        final Bitmap[] bitmaps = (Bitmap[]) params;
        // A null array or a null first bitmap gives false, which leads to the failure toast.
        if (bitmaps != null && bitmaps[0] != null) {
            return true;
        }
        return false;
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Boolean success = (Boolean) result;
        try {
            if (!isCancelled() && activityRef != null && activityRef.get() != null
                    && activityRef.get().progressDialog != null) {
                activityRef.get().progressDialog.dismiss();
                activityRef.get().progressDialog = null;
                if (!success) {
                    DialogHelper.showToastResource(activityRef.get(), R.string.flk_diy_loading_failed);
                } else {
                    activityRef.get().finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
