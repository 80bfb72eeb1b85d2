/*
 * Dialog handler for the version download screen: the negative button starts
 * AdvancedSettingActivity from the given activity, and every button dismisses the dialog and
 * finishes the host activity. Navigation and finishing use separate references, since the two may
 * differ.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class VersionCancelListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final VersionDownloadActivity hostActivity;

    VersionCancelListener(VersionDownloadActivity hostActivity, Activity activity) {
        this.hostActivity = hostActivity;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        dialog.dismiss();
        if (button == DialogInterface.BUTTON_NEGATIVE) {
            this.activity.startActivity(new Intent(this.activity, AdvancedSettingActivity.class));
        }
        this.hostActivity.finish();
    }
}
