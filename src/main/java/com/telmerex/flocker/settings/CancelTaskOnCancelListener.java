/*
 * Dialog cancel listener that calls cancel(true) on the task that loads removed apps, so
 * cancelling the progress dialog stops the scan.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener
{
    final LoadRemovedAppsTask task;

    CancelTaskOnCancelListener(LoadRemovedAppsTask loadremovedappstask)
    {
        task = loadremovedappstask;
    }

    public final void onCancel(DialogInterface dialog)
    {
        task.cancel(true);
    }
}
