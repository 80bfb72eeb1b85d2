/*
 * Handles a choice in the side bar widget dialog. With restrictedA set, or for any item but the
 * first, it keeps the previous index in fallbackIndex, stores the choice and binds that widget.
 * Item 0 without restrictedA instead runs the music player check.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.telmerex.flocker.common.AppFeatures;

final class SideBarChoiceClickListener implements
		DialogInterface.OnClickListener {
	final SideBarSettingActivity activity;
	
	SideBarChoiceClickListener(SideBarSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        activity.yunosFound = false;
        if ((AppFeatures.restrictedA) || (which != 0)) {
            activity.fallbackIndex = activity.selectedIndex;
			activity.selectedIndex = which;
			SideBarSettingActivity.bindSelectedWidget(activity);
		} else {
			activity.checkMusicPlayerStatus();
		}
		dialog.dismiss();
	}

}
