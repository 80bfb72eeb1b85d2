/*
 * On the positive button, opens the system uninstall screen for the home package through an
 * ACTION_DELETE intent. If the start throws, a failure toast is shown instead.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;

final class HomeGuideUninstallListener implements DialogInterface.OnClickListener {

    final HomeGuideScreenActivity activity;

    HomeGuideUninstallListener(HomeGuideScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            try {
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:com.telmerex.flocker.home"));
                // Request code 1 is what the activity receives in its result callback when the
                // uninstall screen closes.
                activity.startActivityForResult(intent, 1);
            } catch (Exception e) {
                DialogHelper.showToastResource(activity, R.string.flk_home_uninstall_fail);
            }
        }
    }

}
