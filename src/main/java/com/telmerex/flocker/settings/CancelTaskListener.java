/*
 * Dialog cancel listener that cancels the given AppListLoadTask with cancel(true) whenever the
 * dialog it is registered on is cancelled.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    /** Task to cancel. */
    final AppListLoadTask owner;

    CancelTaskListener(AppListLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancel(true);
    }
}
