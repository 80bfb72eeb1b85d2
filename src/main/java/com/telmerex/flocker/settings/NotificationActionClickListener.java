/*
 * Handles the dialog of NotificationActionActivity for one package and class pair.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.telmerex.flocker.settings.diydown.SceneDownloadManager;

final class NotificationActionClickListener implements
        DialogInterface.OnClickListener {

    final NotificationActionActivity activity;
    final String packageName;
    final String className;

    NotificationActionClickListener(NotificationActionActivity notificationActionActivity,
                                    String pkgName, String clsName) {
        activity = notificationActionActivity;
        packageName = pkgName;
        className = clsName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (which) {
            // Only the negative button calls SceneDownloadManager.completeDownload with the pair;
            // positive and neutral just close. Every button dismisses the dialog and finishes the
            // activity.
            case DialogInterface.BUTTON_NEGATIVE:
                SceneDownloadManager.completeDownload(packageName, className);
                break;
            default:
                break;
        }
        activity.finish();
    }
}
