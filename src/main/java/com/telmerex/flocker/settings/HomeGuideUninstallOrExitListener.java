/*
 * Dismisses the dialog first. The positive button then opens the system uninstall screen for the
 * home package with request code 1, and any other button finishes the guide activity.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class HomeGuideUninstallOrExitListener implements DialogInterface.OnClickListener {

    final HomeGuideScreenActivity activity;

    HomeGuideUninstallOrExitListener(HomeGuideScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (DialogInterface.BUTTON_POSITIVE == which) {
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:com.telmerex.flocker.home"));
            activity.startActivityForResult(intent, 1);
        } else {
            activity.finish();
        }
    }

}
