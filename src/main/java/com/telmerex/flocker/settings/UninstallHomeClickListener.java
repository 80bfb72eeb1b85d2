/*
 * Dismisses the dialog and, only for the positive button, opens the system uninstall screen for
 * the home package. It uses request code 2, distinct from the code 1 used by the other uninstall
 * listeners here.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UninstallHomeClickListener implements DialogInterface.OnClickListener {

    final HomeGuideScreenActivity activity;

    UninstallHomeClickListener(HomeGuideScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (DialogInterface.BUTTON_POSITIVE == which) {
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:com.telmerex.flocker.home"));
            activity.startActivityForResult(intent, 2);
        }
    }

}
