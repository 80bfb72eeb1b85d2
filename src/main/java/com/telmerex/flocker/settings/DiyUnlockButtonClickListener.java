/*
 * Handles a tap on an unlock button image. It first closes the choice dialog. If storage is
 * available, it creates a rebuilding prompt dialog in activity.progressDialog and starts a
 * DiyUnlockTask with the bitmap shown in the tapped view's image_frame. Otherwise it shows a
 * no-SD-card toast.
 */
package com.telmerex.flocker.settings;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.function.DialogHelper;

final class DiyUnlockButtonClickListener implements View.OnClickListener {

    final DiyUnlockButtonDialogActivity activity;

    DiyUnlockButtonClickListener(DiyUnlockButtonDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.choiceDialog != null) {
            activity.choiceDialog.dismiss();
        }
        if (FlockerUtils.isStorageAvailable()) {
            activity.getString(R.string.flk_dialog_loading_title);
            activity.progressDialog = DialogHelper.createPromptDialog(activity, activity.getString(R.string.flk_dialog_iamges_rebuilding), false);
            ImageView frameView = (ImageView)v.findViewById(R.id.image_frame);
            // Assumes image_frame holds a BitmapDrawable; any other drawable type makes this cast
            // throw.
            final Bitmap bitmap = ((BitmapDrawable) frameView.getDrawable()).getBitmap();
            // DiyUnlockTask later dismisses activity.progressDialog, so the dialog has to be
            // stored before the task starts.
            DiyUnlockTask task = new DiyUnlockTask(activity);
            task.execute(new Bitmap[]{bitmap});
        } else {
            DialogHelper.showToastResource(activity, R.string.flk_nosdcard);
        }
    }

}
