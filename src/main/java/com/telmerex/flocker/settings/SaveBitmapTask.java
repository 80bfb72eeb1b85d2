/*
 * Saves the bitmap chosen in the face dialog as a face on a background thread. It then closes the
 * progress dialog and either finishes the activity or shows a failure toast. The activity is held
 * weakly, so nothing is shown once it is gone.
 */
package com.telmerex.flocker.settings;

import android.graphics.Bitmap;

import com.brilezo.lock.object.music.DiyFaceUtil;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.device2.TaskExecutor;

import java.lang.ref.WeakReference;

final class SaveBitmapTask extends TaskExecutor {


    private final WeakReference<DiyFaceDialogActivity> activityRef;

    public SaveBitmapTask(DiyFaceDialogActivity diyFaceDialogActivity) {
        activityRef = new WeakReference<DiyFaceDialogActivity>(diyFaceDialogActivity);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The varargs array is cast to Bitmap[], so callers must pass bitmaps, as
        // SaveFaceClickListener does.
        Bitmap[] bitmaps = (Bitmap[]) params;
        // No bitmap or no activity gives false. Otherwise the result is true once saveFace returns.
        if (bitmaps == null || bitmaps[0] == null) {
            return false;
        }

        Bitmap dp = bitmaps[0];

        DiyFaceDialogActivity activity = activityRef.get();
        if (activity == null) {
            return false;
        }
        // No scene is passed, unlike ApplyMaskRunnable, which passes the DIY scene when a style is
        // set.
        DiyFaceUtil.saveFace(dp, activity.extras,null);

        return true;
    }
    @Override
    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        try{
        	// Nothing is shown when the task was cancelled, the activity is gone or its dialog is
        	// already null. The dialog field is cleared after it is dismissed.
        	if (!this.isCancelled() && activityRef!=null && activityRef.get() != null&& activityRef.get().progressDialog != null) {
        		activityRef.get().progressDialog.dismiss();
        		activityRef.get().progressDialog = null;
        		if (!success){
        			DialogHelper.showToastResource(activityRef.get(), R.string.diy_pic_get_fail);
        		}else{
        			activityRef.get().finish();
        		}
            }
        }catch ( Exception e ){
        	e.printStackTrace();
        }
    }

}
