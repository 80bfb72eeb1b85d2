/*
 * Answers the confirm dialog that SceneDetailFragment opens for cancelling or deleting a scene.
 * Only the positive button acts: with confirmed set it pauses the download, otherwise it deletes
 * the stored plan and closes the screen. The dialog is dismissed for every button, and any
 * exception is printed and swallowed.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.brilezo.lock.object.json.ScapeDiyController;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.settings.diydown.DiyDownloadManager;

final class DeleteDialogListener implements DialogInterface.OnClickListener {
    final SceneDetailFragment owner;
    final boolean confirmed;
    final String diyCode;

    DeleteDialogListener(SceneDetailFragment fragment, boolean request, String code) {
        owner = fragment;
        confirmed = request;
        diyCode = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (confirmed) {
                    // This uses the owner's current codes, not the diyCode passed in, so it acts
                    // on the scene shown when the button is pressed.
                    DiyDownloadManager.pause(owner.diyCode, owner.shareCode);
                } else {
                    // The three stored paths for the folder code are passed to the delete call by
                    // index, so the lookup is expected to return at least three entries.
                    String[] paths = DiySceneDao.getPathsByCode(owner.getActivity(), diyCode);
                    ScapeDiyController.deleteDiyPlan(diyCode, owner.shareCode, paths[0], paths[1], paths[2]);
                    owner.getActivity().finish();
                }
            }
            dialog.dismiss();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
