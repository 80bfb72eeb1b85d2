/*
 * Handles a dialog button: the positive button commits false to prefs_connbywifi_enabled, and then
 * every button dismisses the dialog and finishes the host activity. If the preference write
 * throws, the exception is printed and the dismiss and finish are skipped.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.DialogInterface;

import com.telmerex.flocker.common.FlockerUtils;

final class WifiConnectionDisableListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final VersionDownloadActivity hostActivity;

    WifiConnectionDisableListener(VersionDownloadActivity hostActivity, Activity activity) {
        this.hostActivity = hostActivity;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        try {
            if (button == DialogInterface.BUTTON_POSITIVE) {
                FlockerUtils.getPrefs(this.activity).edit().putBoolean("prefs_connbywifi_enabled", false).commit();
            }
            dialog.dismiss();
            this.hostActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
