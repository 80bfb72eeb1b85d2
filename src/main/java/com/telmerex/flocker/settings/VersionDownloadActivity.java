/*
 * Drives the version-update prompts, chosen by the integer extra "action": 1 checks for an update
 * now, 5 runs a forced check, 2 asks about stopping the download, 3 installs the downloaded
 * package and 4 shows the update notes. Before a check, showPreconditionDialog may halt the flow
 * with a dialog about the network, storage or Wi-Fi. Otherwise a progress dialog is shown and the
 * activity is registered as the UpdateVersionCallback, whose result is handed to the UI thread.
 * Update text, download path and download state are read from UpdateTimer under notificationId.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.telmerex.flocker.R;
import com.brilezo.lock.prefs.UpdateTimer;
import com.brilezo.lock.sync.UpdateVersionCallback;
import com.brilezo.lock.sync.UpdateVersionManager;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.app.CustomDialog;
import com.telmerex.lib.util.AppUtils;

import java.io.File;

/**
 * 版本更新提示管理
 */
public class VersionDownloadActivity extends BaseActivity implements DialogInterface.OnCancelListener, UpdateVersionCallback {
    /**
     * Key for every UpdateTimer lookup and for cancelling the notification; it is never changed in
     * this class.
     */
    int notificationId = 100;

    /**
     * Chooses the forced-update hint as the confirm text in showDownloadResult.
     */
    public boolean forceUpdate = false;

    CustomDialog progressDialog;

    private int action = 0;

    /**
     * Copied from UpdateTimer in showDownloadResult; VersionDownService writes 0, 2, 3 or 4, and 4
     * switches the confirm button to the install text.
     */
    int downloadState = 0;

    /**
     * 关闭进度对话框
     */
    static void dismissProgressDialog(VersionDownloadActivity activity) {
        // Clearing the field after dismissing keeps a second call from dismissing twice.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        Intent intent = getIntent();
        // With no extras or an unknown action the activity finishes without showing anything.
        if (null != intent.getExtras()) {
            action = intent.getExtras().getInt("action");
            if (1 == action) {
                // showPreconditionDialog returns true when it has shown a blocking dialog; the
                // check starts only on false.
                if (!showPreconditionDialog(this)) {
                    forceUpdate = false;
                    showProgressDialog();
                    UpdateVersionManager.getInstance().checkUpdateNow(this);
                }
            } else if (5 == action) {
                forceUpdate = true;
                if (!showPreconditionDialog(this)) {
                    showProgressDialog();
                    UpdateVersionManager.getInstance().checkUpdate(this);
                }
            } else if (2 == action) {
                // 终止下载进程
                final String title = getString(R.string.app_name);
                // The app name is used as the title and is also formatted into the message.
                DialogHelper.showConfirmDialog(this, title, String.format(
                        getString(R.string.msg_update_download_hide_message), title), getString(R.string.hide),
                        getString(R.string.deleteback), new VersionStopDownloadListener(this));
            } else if (3 == action) {
                installApk();
            } else if (4 == action) {
                showDownloadResult();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private boolean showPreconditionDialog(Activity context) {
        // Only the first failing check shows a dialog, in this order: no network, then low storage
        // while isCloseNetEnabled is set, then no Wi-Fi while isConnectByWifi is set.
        boolean disableUpdate = false;
        if (!AppUtils.isNetworkAvailable(context)) {
            // 如果没有可用的网络，提示设置无线网络。
            DialogHelper.showConfirmDialog(this, context.getString(R.string.msg_update_network_disable_title), context
                    .getResources().getString(R.string.update_network), context
                    .getString(R.string.community_select_network_settings), context.getString(R.string.cancel),
                    new WirelessSettingsListener(this, context));
            disableUpdate = true;
        } else if (FlockerUtils.isLowStorage() && FlockerPreferences.isCloseNetEnabled(FLockerApp.appContext)) {
            // 存储空间不足，提醒用户清除空间
            DialogHelper.showConfirmDialog(
                    this,
                    context.getString(R.string.msg_update_lowstorage_title),
                    String.format(context.getString(R.string.title_update_lowstorage), 15,
                            "%"), context.getString(R.string.lowstorage_clear), context.getString(R.string.brilezo_inowsetnet),
                    new VersionCancelListener(this, context));
            disableUpdate = true;
        } else if (!AppUtils.isWifiConnected(context) && FlockerPreferences.isConnectByWifi(context)) {
            // 如果没有连接到Wi-Fi网络，提示只在有Wi-Fi情况下连接下载
            DialogHelper.showConfirmDialog(context, context.getString(R.string.msg_update_cellphone_title), context
                    .getString(R.string.update_cellphone_content), context.getString(R.string.update_system),
                    context.getString(R.string.settings_title), new WifiConnectionDisableListener(this, context));
            disableUpdate = true;
        }
        return disableUpdate;
    }

    /*
     * 检查版本更新。
     */
    private void showProgressDialog() {
        final String titleText = getString(R.string.msg_update_checking_progress);
        final String message = getString(R.string.msg_update_checking_title);
        progressDialog = DialogHelper.createPromptDialog(this, message, true);
        // Cancelling the dialog finishes the activity through onCancel.
        progressDialog.setOnCancelListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * 显示下载结果 安装
     */
    public final void showDownloadResult() {
        StringBuffer content = new StringBuffer();
        UpdateTimer updater = new UpdateTimer(this);
        String context = updater.getUpdateContent(notificationId);
        String version = getString(R.string.updated_version) + updater.getVersionName(notificationId);
        downloadState = updater.getDownloadState(notificationId);
        updater.flush();
        // With no stored update text the activity just finishes.
        if (TextUtils.isEmpty(context)) {
            finish();
        } else {
            final String replace = "\r";
            // Carriage returns are stripped, so notes "a\r\nb" show as "a\nb".
            context = context.replace(replace, "");
            // The message is the version line, a newline, then the notes.
            content.append(version).append("\n");
            content.append(context);
            final String title = getString(R.string.app_name) + getString(R.string.msghandlermsg5);
            int res = forceUpdate ? R.string.msg_force_update_hint : R.string.msg_update_title_hint;
            String forceTxt = getString(res);
            // State 4 is what VersionDownService records for a successful download, so the button
            // then offers install instead of the update hint.
            if (4 == downloadState) {
                forceTxt = getString(R.string.msg_force_update_install);
            }
            String unForceTxt = getString(R.string.update_version_not_yet);
            DialogHelper.showConfirmDialog(this, title, content.toString(), forceTxt, unForceTxt,
                    new VersionDownloadDialogListener(this));
        }
    }

    @Override
    public final void onResult(boolean checkServerSuccess) {
        // The follow-up work is posted to the UI thread, whatever thread reports the result.
        runOnUiThread(new VersionDownloadFinishRunnable(this, checkServerSuccess));
    }

    // 安装下载的文件
    public final void installApk() {
        final boolean available = FlockerUtils.isStorageAvailable();
        // Without usable storage only a toast is shown.
        if (available) {
            UpdateTimer updater = new UpdateTimer(this);
            String path = updater.getDownloadUrl(notificationId);
            // The file name is the text after the last slash of the stored path: "a/b/app.apk"
            // gives "app.apk", and a path with no slash is used whole because lastIndexOf returns
            // -1.
            String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
            File folder = FlockerUtils.getOrCreateDir("/DockLock_Full/Down/");
            File imagePath2 = new File(folder, fileName);
            // A missing file resets the stored state to 0, so showDownloadResult no longer shows
            // the install text; the flush below saves it.
            if (!imagePath2.exists()) {
                // 更新记录清空
                updater.setDownloadState(notificationId, 0);
                final int resId = R.string.sd_card_error;
                DialogHelper.showToastResource(this, resId);
            } else {
                // 移除通知
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Uses the same id under which VersionDownService posted the download
                // notification.
                notificationManager.cancel(notificationId);
                try {
                    Intent i = new Intent();
                    // NEW_TASK starts the package installer in its own task, given the file URI
                    // and the APK MIME type.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setAction(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.fromFile(imagePath2), "application/vnd.android.package-archive");
                    startActivity(i);
                } catch (Exception e) {
                    DialogHelper.showToastResource(this, R.string.install_version_failed);
                }
            }
            updater.flush();
        } else {
            final int resId = R.string.msg_update_storage_install;
            DialogHelper.showToastResource(this, resId);
        }
        // The activity finishes in every case, after the install request or the toast.
        finish();
    }

}
