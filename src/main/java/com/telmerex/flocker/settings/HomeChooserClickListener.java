package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.DeviceConstants;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.function.DialogHelper;

/**
 * Applies the home app picked in a chooser dialog. The chosen index selects from three parallel
 * arrays. The choice is saved to preferences, broadcast to the home package on devices without the
 * newer API, and confirmed with a toast. The guide timer is then started if needed.
 */
final class HomeChooserClickListener implements DialogInterface.OnClickListener {

    final HomeGuideScreenActivity activity;

    /**
     * packageNames, classNames and labels must share length and order, because one index picks
     * from all three.
     */
    final String[] packageNames;

    final String[] classNames;

    final String[] labels;

    HomeChooserClickListener(HomeGuideScreenActivity activity, String[] packageNames, String[] classNames, String[] labels) {
        this.activity = activity;
        this.packageNames = packageNames;
        this.classNames = classNames;
        this.labels = labels;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The choice is saved before the broadcast, toast and timer, so anything they trigger
        // reads the new values.
        FlockerPreferences.getInstance(activity).edit().putString("pref_home_package_name", packageNames[which]).putString("pref_home_class_name", classNames[which]).commit();
        if (!DeviceConstants.supportsNewApi) {
            Intent intent = new Intent("com.telmerex.flocker.home.UPDATE_HOME_PACKAGE");
            intent.putExtra("com.telmerex.flocker.home.EXTRA_PACKAGE_NAME", packageNames[which]);
            intent.putExtra("com.telmerex.flocker.home.EXTRA_CLASS_NAME", classNames[which]);
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the home package even if it
            // is in the stopped state.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            activity.sendBroadcast(intent);
        }
        String toast = activity.getString(R.string.flk_home_set_label, labels[which]);
        DialogHelper.showToast(activity, toast);
        activity.startTimerIfNeeded();
        dialog.dismiss();
    }

}
