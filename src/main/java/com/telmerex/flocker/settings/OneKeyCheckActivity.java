/*
 * Checks a separate one-key lock package before handing control to it. If the package is missing,
 * a dialog offers a download. If its version code is below 7, the activity opens that package's
 * uninstall screen, copies a bundled APK from assets to external storage and starts its install.
 * Otherwise it launches the package's start screen, except when opened from settings with device
 * admin active, where a confirm dialog comes first. The install and launch paths finish this
 * activity, while both dialog paths leave it open for their listeners.
 */
package com.telmerex.flocker.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.io.File;

public class OneKeyCheckActivity extends BaseActivity {

    /**
     * Passed on as the fromapp extra when the package is launched; it stays true when the extra is
     * missing.
     */
    private boolean fromApp = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        boolean isSetting = false;
        // Without extras, isSetting stays false and fromApp stays true.
        if (intent.getExtras() != null) {
            isSetting = intent.getExtras().getBoolean("isSetting");
            fromApp = intent.getExtras().getBoolean("fromApp", true);
        }

        PackageInfo packageInfo = PackageUtils.getPackageInfo(this.getApplicationContext(), "com.brilezo.dockonelock");

        // A null package info means the package is not installed.
        if (packageInfo == null) {
            DialogHelper.createButtonDialog(this, this.getString(R.string.dlg_title_tip),
                    this.getString(R.string.desklink_dlg_msg_no_onekeylock),
                    getString(R.string.desklink_dlg_btn_down_onekey), getString(R.string.dlg_btn_no_tip), null,
                    new DownloadApkClickListener(this), -1);

        } else {
            // Versions below 7 are replaced with the bundled copy; for example, version 6 takes
            // this path, while 7 and above are launched as they are.
            if (7 > packageInfo.versionCode) {
                ///动态生成并安装
                if (FlockerUtils.isStorageAvailable()) {
                    try {
                        //安装之前先卸载
                        Intent it = new Intent();
                        it.setAction(Intent.ACTION_MAIN);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The uninstall screen opens in a new, cleared task; if it fails, the
                        // error is logged and the copy still goes ahead.
                        it.setComponent(new ComponentName("com.brilezo.dockonelock", "com.brilezo.dockonelock.UnInstallActivity"));
                        startActivity(it);
                    } catch(Exception e) {
                        FileLogger.error("FL.App", "fail to open com.brilezo.dockonelock.UnInstallActivity", e);
                    }

                    File file = FlockerUtils.getOrCreateDir("/DockLock_Full/Down/");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Any earlier copy of the APK is deleted so the asset copy writes a fresh
                    // file.
                    file = new File(file, "onelock.apk");

                    if (file.exists()) {
                        file.delete();
                    }

                    boolean flag = FlockerUtils.copyAssetFile("apk/DockOneLock.apk",
                            file.getAbsolutePath(), this.getApplicationContext());

                    // A failed copy shows a toast; the install starts only when the copy succeeded
                    // and the file exists.
                    if (!flag) {
                        DialogHelper.showToastResource(OneKeyCheckActivity.this, R.string.toast_set_failed);
                    } else if(file.exists()) {
                        PackageUtils.installApk(this.getApplicationContext(), file);
                    }

                }
                // Without external storage nothing is copied or installed, and the activity simply
                // closes.
                finish();
            } else {
                // From settings with device admin active, the user has to go through the confirm
                // dialog and UninstallClickListener instead of a direct launch.
                if (isSetting && FlockerUtils.isDeviceAdminActive(this)) {

                    DialogHelper.showConfirmDialog(this,
                            getString(R.string.dlg_title_tip),
                            getString(R.string.dlg_message_quick_lock_without_deactive_device_admin),
                            getString(R.string.desklink_dlg_btn_down_onekey),
                            getString(R.string.dlg_btn_no_tip),
                            new UninstallClickListener(
                                    this));

                } else {

                    try {
                        //已经存在安装包后启动
                        Intent it = new Intent(Intent.ACTION_MAIN);
                        // The start screen is named directly, and any Throwable from the launch is
                        // logged; the activity finishes either way.
                        it.addCategory(Intent.CATEGORY_LAUNCHER);
                        it.putExtra("fromapp", fromApp);
                        it.putExtra("reason", "reactive");
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        it.setComponent(new ComponentName("com.brilezo.dockonelock", "com.brilezo.dockonelock.StartMainActivity"));
                        startActivity(it);
                    } catch (Throwable e) {
                        FileLogger.warn("FL.Core", "Failed to start one key lock", e);
                    }
                    finish();
                }
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
