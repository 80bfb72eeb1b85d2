/*
 * Closes the owning controller's dialog when the user cancels it and clears the controller's
 * reference to it. For message code 2000 it also finishes the activity that asked for the dialog.
 * Errors are printed and ignored.
 */
package com.brilezo.lock.sync;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final ProgressDialogController owner;

    CancelListener(ProgressDialogController owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        try {
            owner.dialog.dismiss();
            owner.dialog = null;
            if (owner.messageCode == 2000) {
                owner.activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
