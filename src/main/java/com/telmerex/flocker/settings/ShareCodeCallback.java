/*
 * Handles text entered in the share-code dialog. On confirm it opens a DIY scene already stored
 * under that share code, or fetches the scene when the code is unknown locally.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.lib.app.EditDialogListener;

final class ShareCodeCallback implements EditDialogListener {
    final TypedScenesFragment owner;

    ShareCodeCallback(TypedScenesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTextEntered(final DialogInterface dialog, final int which, String result) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            // Null means no local row for this code; otherwise odata[0] is the diy code and
            // odata[1] the scene name, as used in the extras below.
            final String[] odata = DiySceneDao.getCodeAndNameByShareCode(owner.getActivity(), result);
            if (null == odata) {
                // Fetch the scene by its share code.
                new FetchDiySceneTask(owner).executeOnExecutor(SceneLoader.executor, result);
            }  else {
                // Starts SceneDetailActivity directly.
                final Intent i = new Intent(owner.getActivity(),
                        SceneDetailActivity.class)
                        .putExtra("diyCode", odata[0])
                        .putExtra("labelName", odata[1])
                        .putExtra("cursorType", 13)
                        .putExtra("share_Code", result);
                owner.getActivity().startActivity(i);
            }
        }
        // Reached for every button, so cancel also closes the dialog.
        dialog.dismiss();
    }
}
