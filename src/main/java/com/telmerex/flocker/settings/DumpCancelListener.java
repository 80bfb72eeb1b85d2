/*
 * When the progress dialog is cancelled, cancels the dump task, passing true as the interrupt
 * flag.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class DumpCancelListener implements DialogInterface.OnCancelListener {
    final DumpInfoTask task;

    DumpCancelListener(DumpInfoTask dumpInfoTask) {
        task = dumpInfoTask;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
