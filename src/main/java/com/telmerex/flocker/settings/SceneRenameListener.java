/*
 * Applies a name entered in an edit dialog when the positive button is pressed. It sets the
 * activity's sceneName and title, writes scene_name to the DIY save provider row whose code equals
 * diyCode, and passes the name to ScapeDiyController for the plan at that scene's root path. There
 * is no exception handling here, so a failure propagates to the dialog caller.
 */
package com.telmerex.flocker.settings;

import android.content.ContentValues;
import android.content.DialogInterface;

import com.brilezo.lock.object.json.ScapeDiyController;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.common.provider.SceneDiySaveColumns;
import com.telmerex.lib.app.EditDialogListener;

final class SceneRenameListener implements EditDialogListener {
	final SceneSettingActivity activity;

	SceneRenameListener(SceneSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTextEntered(DialogInterface dialog, int which, String text) {
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.sceneName = text;
			activity.titleView.setText(activity.sceneName);
			ContentValues value = new ContentValues();
			// The text is stored exactly as entered, and an empty string is not rejected.
			value.put("scene_name", text);
			activity.getContentResolver().update(SceneDiySaveColumns.contentUri, value, 
					"code=? ", new String[] {activity.diyCode});
			String rootPath = DiySceneDao.getPlanPathByCode(FLockerApp.appContext, activity.diyCode);
			ScapeDiyController.updateDiySceneName(rootPath, text, activity.diyCode);
		}
	}
}
