/*
 * Cancels the LoadPictureTask it was built with when that task's progress dialog is cancelled.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class LoadPictureCancelListener implements DialogInterface.OnCancelListener {

    final LoadPictureTask task;

    LoadPictureCancelListener(LoadPictureTask loadPictureTask) {
        task = loadPictureTask;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
