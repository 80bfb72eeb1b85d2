/*
 * Click handler for the negative button. It calls the client's negative listener with
 * BUTTON_NEGATIVE, or passes the dialog to CustomDialog.DISMISS_LISTENER when no listener was set.
 * A set listener gets no dismissal from here.
 */
package com.telmerex.lib.app;

import android.content.DialogInterface;
import android.view.View;

final class NegativeButtonListener implements View.OnClickListener {
    final CustomDialogBuilder builder;

    NegativeButtonListener(final CustomDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(final View view) {
        if (builder.negativeListener != null) {
            builder.negativeListener.onClick(builder.dialog, DialogInterface.BUTTON_NEGATIVE);
        } else {
            CustomDialog.DISMISS_LISTENER.onClick(builder.dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
