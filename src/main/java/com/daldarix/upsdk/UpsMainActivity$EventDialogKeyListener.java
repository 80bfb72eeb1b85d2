/*
 * Dialog key listener that consumes search and back presses and leaves every other key to the
 * dialog's default handling.
 */
package com.daldarix.upsdk;

import android.content.DialogInterface;
import android.view.KeyEvent;

class UpsMainActivity$EventDialogKeyListener implements DialogInterface.OnKeyListener {
    final UpsMainActivity activity;

    UpsMainActivity$EventDialogKeyListener(UpsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the dialog's own back handling never cancels it.
        if ((KeyEvent.KEYCODE_SEARCH == keyCode) || (KeyEvent.KEYCODE_BACK == keyCode))
            return true;
        return false;
    }
}
