/*
 * Shows a two-button confirmation dialog for creating a new DIY scene when the DIY page's title is
 * clicked; NewDiyDialogListener acts on the chosen button.
 */
package com.telmerex.flocker.settings;

import android.content.res.Resources;
import android.view.View;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;

final class ShowCreateDialogListener implements View.OnClickListener {
    final TypedScenesFragment owner;

    ShowCreateDialogListener(TypedScenesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        try {
            // All four strings are read before the dialog is built, so a missing resource aborts
            // before any dialog appears.
            final String title = owner.getString(R.string.create_new_diy_title);
            final String message = owner.getString(R.string.create_new_diy);
            final String positiveButton = owner.getString(R.string.confirm);
            final String negativeButton = owner.getString(R.string.cancel);
            final NewDiyDialogListener listener = new NewDiyDialogListener(owner);
            DialogHelper.createButtonDialog(owner.getActivity(), title, message,
                    positiveButton, negativeButton, null, listener, -1);
        } catch (final Resources.NotFoundException e) {
            // The exception is only printed, and the click then does nothing.
            e.printStackTrace();
        }
    }
}
