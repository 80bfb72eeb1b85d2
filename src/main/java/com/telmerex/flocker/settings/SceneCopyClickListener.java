/*
 * Handles the copy-scene confirmation dialog, which is dismissed on any button. Only the positive
 * button looks up the scene's privilege for the activity's diyCode and shareCode. Privilege 0
 * copies the plan found under that scene's root path and shows the success toast. Any other value
 * shows the copy_unable toast.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.brilezo.lock.object.json.ScapeDiyController;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.settings.function.DialogHelper;

final class SceneCopyClickListener implements DialogInterface.OnClickListener {
	final SceneSettingActivity activity;

	SceneCopyClickListener(SceneSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Failures while copying are printed and reported with a toast so the click handler does not throw.
		try {
			dialog.dismiss();
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// The privilege is looked up again on each click rather than taken from state kept
				// in the activity.
				int privilege = DiySceneDao.getPrivilege(activity, activity.diyCode, activity.shareCode);
				if (privilege == 0) {
					String diyRootPath = DiySceneDao.getPlanPathByCode(activity, activity.diyCode);
					ScapeDiyController.appCopyPlan(diyRootPath, activity.diyCode);
					DialogHelper.showToastResource(activity, R.string.aty_scene_setting_copy_success);
				} else {
					DialogHelper.showToastResource(activity, R.string.aty_scene_setting_copy_unable);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			DialogHelper.showToastResource(activity, R.string.aty_scene_setting_copy_unable);
		}
	}
}
