/*
 * Handles the dialog's negative button the same way as a cancel. It dismisses and clears the
 * owner's dialog and, for message code 2000, finishes the owning activity, printing any error.
 */
package com.brilezo.lock.sync;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
    final ProgressDialogController owner;

    NegativeClickListener(ProgressDialogController owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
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
