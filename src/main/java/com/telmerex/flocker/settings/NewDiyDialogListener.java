/*
 * Handles the create-DIY confirmation dialog. On the positive button it creates a new DIY scene,
 * marks it selected and applies it; any other button only dismisses the dialog.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.util.Log;

import com.brilezo.lock.object.json.ScapeDiyController;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.settings.function.FlockerFunction;

final class NewDiyDialogListener implements DialogInterface.OnClickListener {
    final TypedScenesFragment owner;

    NewDiyDialogListener(TypedScenesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int btnId) {
        try {
            // Dismissed first, so the dialog closes for every button and before scene creation can
            // throw.
            dialog.dismiss();
            if (DialogInterface.BUTTON_POSITIVE == btnId) {
                // Create a new scene.
                final String diyCode = ScapeDiyController.createNewDiyPlane();
                // Select this scene directly.
                DiySceneDao.selectScene(owner.getActivity(), diyCode, null);

                FlockerFunction.applyScene(owner.getActivity(), 1, true, false);
            } // End creating new diy.
        } catch (final Exception e) {
            // Failures are only logged; the user gets no message.
            Log.e("NewDiyDialogListener", "Failed to create or apply new DIY scene", e);
        }
    }
}
