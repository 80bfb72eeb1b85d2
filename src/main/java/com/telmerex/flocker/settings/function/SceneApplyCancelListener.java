/*
 * Cancels its SceneApplyTask with cancel(true) when the task's progress dialog is cancelled.
 */
package com.telmerex.flocker.settings.function;

import android.content.DialogInterface;

final class SceneApplyCancelListener implements DialogInterface.OnCancelListener {
    final SceneApplyTask task;

    SceneApplyCancelListener(SceneApplyTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
