/*
 * Dismisses the dialog and finishes the guide activity, except when the positive button is pressed
 * and installHomeApk returns true.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class HomeGuideExitListener implements DialogInterface.OnClickListener {

    final HomeGuideScreenActivity activity;

    HomeGuideExitListener(HomeGuideScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Short-circuit order means installHomeApk runs only for the positive button.
        boolean cancel = which != DialogInterface.BUTTON_POSITIVE || !activity.installHomeApk();
        if (cancel) {
            activity.finish();
        }
    }

}
