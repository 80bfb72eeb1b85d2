/*
 * On dismiss, if the activity's found flag is set, clears it and binds the selected widget, so one
 * set flag gives exactly one bind.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class SideBarDismissListener implements DialogInterface.OnDismissListener {
	final SideBarSettingActivity activity;
	
	SideBarDismissListener(SideBarSettingActivity activity) {
		this.activity = activity;
	}

	@Override
    public final void onDismiss(DialogInterface dialog) {
        if (activity.yunosFound) {
            activity.yunosFound = false;
            SideBarSettingActivity.bindSelectedWidget(activity);
        }
    }
}
