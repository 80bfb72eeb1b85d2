/*
 * Confirms a scene reset requested by DialogHelper.showSceneResetDialog. On the positive button, a
 * non-empty setting name resets the scene through SceneCodeSettings and the DiySceneDao lookups,
 * while an empty name clears a per-scene preference instead. On either path the scene is reapplied
 * only when it is the one currently selected.
 */
package com.telmerex.flocker.settings.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.SceneCodeSettings;

final class SceneResetListener implements DialogInterface.OnClickListener {
    /**
     * Holds the downloadFlag given to showSceneResetDialog; whether it is empty chooses the reset
     * path.
     */
    final String settingName;
    final Activity activity;
    final int sceneId;

    SceneResetListener(String settingName, Activity activity, int sceneId) {
        this.settingName = settingName;
        this.activity = activity;
        this.sceneId = sceneId;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        try {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (!TextUtils.isEmpty(settingName)) {
                    SceneCodeSettings sceneCodeSettings = new SceneCodeSettings(activity);
                    SceneCodeSettings.setSceneCodeGuideFor("", sceneId, settingName);
                    sceneCodeSettings.close();
                    // Both globals are set before the comparison below, from the selected code and
                    // from the code matching settingName.
                    GlobalParam.rootDir = DiySceneDao.getSelectedCode(activity);
                    GlobalParam.appDir = DiySceneDao.getCodeByShareCode(activity, settingName);
                    if (settingName.equals(DiySceneDao.getSelectedCode(activity))) {
                        FlockerFunction.applyScene(activity, sceneId, false, true);
                    }
                } else {
                    // Example: sceneId 7 writes an empty string under
                    // pref_reset_scene_code_guide_7.
                    FlockerPreferences.getInstance(FLockerApp.appContext).edit().putString("pref_reset_scene_code_guide_" + sceneId, "").commit();
                    if (SceneDatabase.getSelectedSceneId(FLockerApp.appContext) == sceneId) {
                        FlockerFunction.applyScene(activity, sceneId, false, true);
                    }
                }
            }
            // The dialog is dismissed for every button, but an exception earlier skips the dismiss
            // and is only logged.
            d.dismiss();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
