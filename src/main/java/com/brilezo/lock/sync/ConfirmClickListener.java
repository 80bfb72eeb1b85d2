/*
 * Handles the dialog's positive button: it releases UpdateDownloader, then dismisses and clears
 * the owner's dialog and, for message code 2000, finishes the activity.
 */
package com.brilezo.lock.sync;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ProgressDialogController owner;

    ConfirmClickListener(ProgressDialogController owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The release has its own try block, so a failure there still lets the dialog close below.
        try {
            UpdateDownloader.getInstance();
            UpdateDownloader.release();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            owner.dialog.dismiss();
            owner.dialog = null;
            // code 2000 also closes the calling activity
            if (owner.messageCode == 2000) {
                owner.activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
