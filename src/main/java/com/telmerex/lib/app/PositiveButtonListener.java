/*
 * Click handler for the positive button. It calls the client's positive listener with
 * BUTTON_POSITIVE, or passes the dialog to CustomDialog.DISMISS_LISTENER when no listener was set.
 * A set listener gets no dismissal from here.
 */
package com.telmerex.lib.app;

import android.content.DialogInterface;
import android.view.View;

final class PositiveButtonListener implements View.OnClickListener {
    final CustomDialogBuilder builder;

    PositiveButtonListener(final CustomDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(final View view) {
        if (builder.positiveListener != null) {
            builder.positiveListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
        } else {
            CustomDialog.DISMISS_LISTENER.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }
}
