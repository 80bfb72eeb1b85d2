/*
 * Runs the automatic button countdown on the dialog's handler. Each message with what 1 carries a
 * button constant in arg1 and the seconds left in arg2. While seconds remain, the button shows its
 * label with the count and the builder posts the next message. At zero the button is clicked as if
 * tapped. With a countdown of 5 the label runs from "(5...)" to "(1...)", one second apart, then
 * the click fires.
 */
package com.telmerex.lib.app;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

final class ButtonCountdownHandler extends Handler {
    final CustomDialogBuilder builder;

    ButtonCountdownHandler(final CustomDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void handleMessage(final Message msg) {
        // Only what 1 is handled, which is the code that scheduleCountdown posts.
        if (1 == msg.what) {
            Button button = null;
            CharSequence text = "";
            switch (msg.arg1) {
            case DialogInterface.BUTTON_NEUTRAL:
                button = builder.dialog.getNeutralButton();
                text = builder.neutralText;
                break;

            case DialogInterface.BUTTON_POSITIVE:
                button = builder.dialog.getPositiveButton();
                text = builder.positiveText;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                button = builder.dialog.getNegativeButton();
                text = builder.negativeText;
                break;
            }

            // If arg1 matches none of the three cases, button stays null, so the chain stops with
            // no click and no further message.
            if (null != button) {
                final int remaining = msg.arg2;
                if (remaining > 0) {
                    // The suffix is built from the builder's stored label, not from the button's
                    // current text, so it doesn't pile up over ticks.
                    button.setText(text + " (" + remaining + "...)");
                    builder.scheduleCountdown(remaining - 1);
                } else {
                    button.performClick();
                }
            }
        }
    }
}
