/*
 * Runnable that opens the soft keyboard for the search activity's edit field.
 */
package com.telmerex.flocker.settings;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardRunnable implements Runnable {
    final SceneSearchActivity activity;

    ShowKeyboardRunnable(SceneSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // The manager comes from the field's own context; a missing field or service ends in
            // the swallowed NullPointerException.
            InputMethodManager imm = (InputMethodManager)
                    activity.searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(activity.searchEdit, 0);
        } catch (NullPointerException e) {
        }
    }
}
