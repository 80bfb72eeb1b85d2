/*
 * Applies the launcher the user picks in a chooser dialog. The chosen package and class are saved
 * to preferences and announced by broadcast on devices where DeviceConstants.supportsNewApi is
 * false. A toast then confirms the choice before the activity closes.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.DeviceConstants;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.function.DialogHelper;

final class HomePackageChooseListener implements
        DialogInterface.OnClickListener {

    final LockScreenDialogActivity activity;

    /**
     * packageNames, classNames and labels are parallel arrays indexed by the clicked item
     * position, so all three need an entry for every item shown; a shorter one throws
     * ArrayIndexOutOfBoundsException.
     */
    final String[] packageNames;

    final String[] classNames;

    final String[] labels;

    HomePackageChooseListener(LockScreenDialogActivity lockScreenDialogActivity, String[] packageNames,
                              String[] classNames, String[] labels) {
        activity = lockScreenDialogActivity;
        this.packageNames = packageNames;
        this.classNames = classNames;
        this.labels = labels;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FlockerPreferences.getInstance(activity).edit()
                .putString("pref_home_package_name",
                        packageNames[which])
                .putString("pref_home_class_name",
                        classNames[which]).commit();

        if (!DeviceConstants.supportsNewApi) {
            final Intent intent = new Intent("com.telmerex.flocker.home.UPDATE_HOME_PACKAGE");
            intent.putExtra("com.telmerex.flocker.home.EXTRA_PACKAGE_NAME", packageNames[which]);
            intent.putExtra("com.telmerex.flocker.home.EXTRA_CLASS_NAME", classNames[which]);
            // FLAG_INCLUDE_STOPPED_PACKAGES makes the broadcast also reach receivers in apps that
            // are in the stopped state.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            activity.sendBroadcast(intent);
        }

        // The default_home_selected string is used as a format pattern with the chosen label as
        // its argument.
        final String msg = String.format(activity.getString(R.string.default_home_selected), labels[which]);
        DialogHelper.showToast(activity, msg);
        dialog.dismiss();
        activity.finish();
    }
}
