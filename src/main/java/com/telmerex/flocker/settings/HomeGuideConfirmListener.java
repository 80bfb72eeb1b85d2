/*
 * Dismisses the confirm dialog and, only for the positive button, calls activity.installHomeApk,
 * ignoring its boolean result.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class HomeGuideConfirmListener implements DialogInterface.OnClickListener {

    final HomeGuideScreenActivity activity;

    HomeGuideConfirmListener(HomeGuideScreenActivity activity) {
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
