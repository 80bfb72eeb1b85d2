/*
 * Dismisses the dialog on any button press, whichever button was pressed.
 */
package com.telmerex.lib.app;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
