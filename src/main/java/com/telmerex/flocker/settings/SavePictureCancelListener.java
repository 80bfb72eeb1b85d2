/*
 * Cancels the SavePictureTask it was built with when that task's progress dialog is cancelled.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class SavePictureCancelListener implements DialogInterface.OnCancelListener {

    final SavePictureTask task;

    SavePictureCancelListener(SavePictureTask savePictureTask) {
        task = savePictureTask;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
