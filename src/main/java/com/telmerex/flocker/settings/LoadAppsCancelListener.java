/*
 * Cancels the LoadAppsTask it was built with when that task's progress dialog is cancelled.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class LoadAppsCancelListener implements DialogInterface.OnCancelListener {

    final LoadAppsTask task;

    LoadAppsCancelListener(LoadAppsTask loadAppsTask) {
        task = loadAppsTask;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
