/*
 * Applies loaded results to SettingsActivity on the thread that created the handler, keyed by
 * what. Code 1 carries the bundle from ConfigLoadRunnable and sets the code summary and the
 * enabled checkbox. Code 2 sets the one-key checkbox from a Boolean in obj and refreshes its
 * summary. Code 3 only re-syncs the enabled checkbox. Other codes are ignored.
 */
package com.telmerex.flocker.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;

final class SettingsHandler extends Handler {
	final SettingsActivity activity;
	
	SettingsHandler(SettingsActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            // Each preference may be null, so every update is guarded; any exception is printed
            // and the message is dropped.
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    if (activity.codeSettingPref != null) {
                        String code = bundle.getString("code");
                        // An empty or missing code picks the plain summary string; any saved code
                        // picks the _code variant.
                        activity.codeSettingPref.setSummary(activity
                                .getString(TextUtils.isEmpty(code) ? R.string.settings_code_setting_summary
                                        : R.string.settings_code_setting_summary_code));
                    }

                    if (activity.flockerEnabledPref != null)
                        activity.flockerEnabledPref.setChecked(FlockerPreferences.isFlockerEnabled());

                }
            } else if (msg.what == 2) {
                if (activity.onekeyEnabledPref != null) {
                    // obj must be a non-null Boolean; anything else throws, and the catch below
                    // absorbs it.
                    activity.onekeyEnabledPref.setChecked((Boolean) msg.obj);
                    activity.updateOnekeySummary();
                }
            } else if (msg.what == 3) {
                if (activity.flockerEnabledPref != null)
                    activity.flockerEnabledPref.setChecked(FlockerPreferences.isFlockerEnabled());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
