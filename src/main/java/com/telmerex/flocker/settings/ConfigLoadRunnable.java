/*
 * Loads settings state for SettingsActivity and hands it over through the activity's handler. It
 * refreshes the activity's device-admin flag directly. When the code preference exists, it puts
 * the saved code under the key code. It then posts message 1, which SettingsHandler turns into
 * summary and checkbox updates.
 */
package com.telmerex.flocker.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.log.FileLogger;

final class ConfigLoadRunnable implements Runnable {
	
	final SettingsActivity activity;
	
	ConfigLoadRunnable(SettingsActivity activity) {
		this.activity = activity;
	}
	
    @Override
	public final void run() {
		try {
            Bundle bundle = new Bundle();
            SharedPreferences prefs = FlockerUtils.getPrefs(activity);
			// Set on the activity before the message is posted, so the handler sees the new flag.
			activity.flockerEnabled = FlockerUtils.isDeviceAdminActive(activity);
			if (activity.codeSettingPref != null)
				bundle.putString("code", prefs.getString("prefs_code_setting", ""));
			
			if (activity.handler != null) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.setData(bundle);
				activity.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Any failure is logged and closes the activity.
			FileLogger.error(e);
			e.printStackTrace();
			activity.finish();
		}
	}
}
