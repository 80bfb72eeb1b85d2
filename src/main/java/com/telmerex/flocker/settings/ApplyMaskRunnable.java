/*
 * Saves the edited picture as a face and closes the activity, whether or not the save succeeded.
 * The current DIY scene is passed only when the activity has a style. A failure also shows the
 * save-failure toast through the application context.
 */
package com.telmerex.flocker.settings;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.music.DiyFaceUtil;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;

final class ApplyMaskRunnable implements Runnable {

    final DiyMaskActivity activity;

    ApplyMaskRunnable(DiyMaskActivity diyMaskActivity) {
        activity = diyMaskActivity;
    }

    @Override
    public final void run() {

        try {
            // The bitmap is read from pictureView at the moment this runs, so the view must still
            // hold the edited image.
            DiyFaceUtil.saveFace(
                    activity.pictureView.getBitmap(),
                    activity.extras,
                    activity.hasStyle ? GlobalParam.diyScene : null);

            // 完成
            activity.finish();

        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper.showToastResource(FLockerApp.appContext,
                    R.string.save_fail);
            activity.finish();
        }
    }
}
