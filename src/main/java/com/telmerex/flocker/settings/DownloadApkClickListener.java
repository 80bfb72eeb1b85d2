/*
 * Handles the install dialog of OneKeyCheckActivity. On the positive button it makes sure an APK
 * sits in the download folder, copying it out of the app assets when absent, and hands it to the
 * installer. Every button, negative included, ends with the dialog dismissed and the activity
 * finished.
 */
package com.telmerex.flocker.settings;

import android.content.Context;
import android.content.DialogInterface;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.log.PackageUtils;

import java.io.File;

final class DownloadApkClickListener implements
        DialogInterface.OnClickListener {

    final OneKeyCheckActivity activity;

    DownloadApkClickListener(final OneKeyCheckActivity oneKeyCheckActivity) {
        activity = oneKeyCheckActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The else below belongs to the storage check, not the button check: a negative click
        // skips straight to dismiss, while a positive click without mounted storage shows the
        // not-mounted toast.
        if (which == DialogInterface.BUTTON_POSITIVE)
            if(FlockerUtils.isStorageAvailable()) {
                File file = FlockerUtils.getOrCreateDir("/DockLock_Full/Down/");
                if (!file.exists())
                    file.mkdirs();
                File apkFile = new File(file, "onelock.apk");

                if(!apkFile.exists()){
                            // An APK left by an earlier run is reused; only a missing file is
                            // copied from the asset, and a failed copy shows the waiting toast.
                            if(!FlockerUtils.copyAssetFile("apk/DockOneLock.apk", apkFile.getAbsolutePath(), activity.getApplicationContext())){
                                DialogHelper.showToastResource(activity, R.string.pay_http_dialog_downloading_waiting);
                            }

                }

                // Checked again because the copy may have failed, in which case no install is
                // attempted.
                if(apkFile.exists()) {
                    Context context = activity.getApplicationContext();
                    PackageUtils.installApk(context, apkFile);
                }
            } else {
                DialogHelper.showToastResource(activity, R.string.not_mounted_hint);
            }
        dialog.dismiss();
        activity.finish();
    }
}
