/*
 * Handles the logout confirmation in AccountSettingActivity for one of two login kinds, chosen by
 * isQqLogin. On the positive button it unchecks the matching preference and ends that session:
 * through the activity's client object when isQqLogin is true, otherwise by storing an expiry of
 * "0" and an empty token. Other buttons only dismiss.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerUtils;

final class LogoutClickListener implements DialogInterface.OnClickListener {
    final AccountSettingActivity activity;
    final boolean isQqLogin;

    LogoutClickListener(AccountSettingActivity accountSettingActivity, boolean qqLogin) {
        activity = accountSettingActivity;
        isQqLogin = qqLogin;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (isQqLogin) {
                    activity.tencentPref.setChecked(false);
                    // The client may be null, in which case only the preference is unchecked.
                    if(activity.tencentHelper.tencent != null)
                        activity.tencentHelper.tencent.logout(FLockerApp.appContext);
                } else {
                    activity.sinaPref.setChecked(false);
                    SharedPreferences.Editor editor = FlockerUtils.getPrefs(activity)
                            .edit();
                    editor.putString("sina_expires_in", "0");
                    editor.putString("sina_token", "");
                    editor.commit();
                }
            }
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
