/*
 * Dismisses the setup dialog; only a positive press goes on to installHomeApk, and whether that
 * succeeds is not checked.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class HomeGuideSetupListener implements DialogInterface.OnClickListener {

    final HomeGuideScreenActivity activity;

    HomeGuideSetupListener(HomeGuideScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (DialogInterface.BUTTON_POSITIVE == which) {
            activity.installHomeApk();
        }
    }

}
