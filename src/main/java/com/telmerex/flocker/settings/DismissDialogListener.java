/*
 * Closes the dialog whichever button is pressed; the fragment uses it for the kernel-version
 * warning, which has only an OK button.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final SceneDetailFragment owner;

    DismissDialogListener(SceneDetailFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
