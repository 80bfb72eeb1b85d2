/*
 * Responds to the side bar update confirm dialog. On the positive button, it starts a download by
 * broadcast unless one is already running, the network is down, storage is missing, or storage is
 * low with the close-net setting on. A toast is shown for each outcome. Any other button only
 * dismisses the dialog.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.brilezo.lock.prefs.DownloadStats;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.util.AppUtils;

final class SideBarConfirmClickListener implements DialogInterface.OnClickListener {
	final SideBarSettingActivity activity;

	SideBarConfirmClickListener(SideBarSettingActivity activity) {
		this.activity = activity;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            DownloadStats downloadStats = new DownloadStats(activity);
            int updateState = downloadStats.getState();
            // State 1 is treated as a download already running, so only the busy toast is shown
            // and nothing is started.
            if (updateState == 1) {
                DialogHelper.showToastResource(activity, R.string.lock_passwd_update_in_doown_load);
            } else if (AppUtils.isNetworkAvailable(activity)) {
                try {
                    if (FlockerUtils.isStorageAvailable()) {
                        if (FlockerUtils.isLowStorage()
                                && FlockerPreferences.isCloseNetEnabled(activity)) {
                            DialogHelper.showToastResource(activity, R.string.lock_passwd_low_rom_store);
                        } else {
                            activity.sendBroadcast(new Intent("com.brilezo.lock.down.qq.start"));
                            DialogHelper.showToastResource(activity, R.string.diydesk_update_for_download);
                        }
                    } else {
                        DialogHelper.showToastResource(activity, R.string.external_storage_unavailable);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // An exception during the storage checks or the broadcast resets the stored
                    // state to 0 before the flush below.
                    downloadStats.setState(0);
                }
            } else {
                DialogHelper.showToastResource(activity, R.string.set_network_connect);
            }
            // Flush runs on every positive-button path, including those that left the state
            // unchanged.
            downloadStats.flush();
        }

        dialog.dismiss();
    }
}
