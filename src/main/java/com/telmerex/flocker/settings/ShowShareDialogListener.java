/*
 * Shows a text-entry dialog asking for a share code when the DIY page's share button is clicked;
 * ShareCodeCallback receives the entered text and the button that was pressed.
 */
package com.telmerex.flocker.settings;

import android.content.res.Resources;
import android.view.View;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.app.EditDialogListener;

final class ShowShareDialogListener implements View.OnClickListener {
    final TypedScenesFragment owner;

    ShowShareDialogListener(TypedScenesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        try {
            final EditDialogListener listener = new ShareCodeCallback(owner);
            DialogHelper.showCustomDialog(owner.getActivity(), R.string.diy_input_code_title, 0, R.string.confirm, R.string.cancel, null,
                    listener, 8, 2);
        } catch (final Resources.NotFoundException e) {
            // A missing resource only prints a stack trace, and no dialog appears.
            e.printStackTrace();
        }
    }
}
