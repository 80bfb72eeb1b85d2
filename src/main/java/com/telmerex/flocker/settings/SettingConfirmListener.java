/*
 * Dialog button handler that, on the positive button, sets two GlobalParam directories from the
 * scene DAO and then applies the activity's scene.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.settings.function.FlockerFunction;

final class SettingConfirmListener implements DialogInterface.OnClickListener {
    final SceneSettingActivity activity;

    SettingConfirmListener(SceneSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
            // Other buttons only dismiss the dialog; exceptions from the lookups or applyScene are
            // printed and swallowed.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                GlobalParam.rootDir = DiySceneDao.getSelectedCode(activity);
                GlobalParam.appDir = DiySceneDao.getCodeByShareCode(activity, activity.shareCode);
                FlockerFunction.applyScene(activity, activity.sceneId, true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
