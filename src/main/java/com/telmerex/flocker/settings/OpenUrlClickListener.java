/*
 * Opens the url given at construction when the dialog's positive button is pressed; any other
 * button only closes the dialog.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.log.PackageUtils;

final class OpenUrlClickListener implements DialogInterface.OnClickListener {

    final HomeGuideScreenActivity activity;

    /**
     * Fixed at construction and may be null or empty, which the positive branch checks before
     * launching.
     */
    final String url;

    OpenUrlClickListener(HomeGuideScreenActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // An empty url or a launch error shows a launch-failure toast.
            // The dialog is dismissed in every case.
            if (TextUtils.isEmpty(url)) {
                DialogHelper.showToastResource(activity, R.string.flk_home_launch_fail);
            } else {
                try {
                    PackageUtils.launch(activity, url);
                } catch (Exception e) {
                    DialogHelper.showToastResource(activity, R.string.flk_home_launch_fail);
                }
            }
        }
        dialog.dismiss();
    }

}
