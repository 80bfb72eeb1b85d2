/*
 * Click handler for the neutral button. It calls the client's neutral listener with
 * BUTTON_NEUTRAL, or passes the dialog to CustomDialog.DISMISS_LISTENER when no listener was set.
 * A set listener gets no dismissal from here.
 */
package com.telmerex.lib.app;

import android.content.DialogInterface;
import android.view.View;

final class NeutralButtonListener implements View.OnClickListener {
    final CustomDialogBuilder builder;

    NeutralButtonListener(final CustomDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(final View view) {
        if (builder.neutralListener != null) {
            builder.neutralListener.onClick(builder.dialog, DialogInterface.BUTTON_NEUTRAL);
        } else {
            CustomDialog.DISMISS_LISTENER.onClick(builder.dialog, DialogInterface.BUTTON_NEUTRAL);
        }
    }
}
