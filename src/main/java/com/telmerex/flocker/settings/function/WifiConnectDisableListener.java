/*
 * Listener for the wifi-only prompt from DialogHelper.checkRequirements. The positive button
 * writes false to prefs_connbywifi_enabled, and other buttons change nothing. The dialog is then
 * dismissed; an exception is logged and skips the dismiss.
 */
package com.telmerex.flocker.settings.function;

import android.app.Activity;
import android.content.DialogInterface;

import com.telmerex.flocker.common.FlockerUtils;

final class WifiConnectDisableListener implements DialogInterface.OnClickListener {
    final Activity activity;

    WifiConnectDisableListener(Activity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(DialogInterface v, int o) {
        try {
            if (o == DialogInterface.BUTTON_POSITIVE) {
                FlockerUtils.getPrefs(activity).edit().putBoolean("prefs_connbywifi_enabled", false).commit();
            }

            v.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
