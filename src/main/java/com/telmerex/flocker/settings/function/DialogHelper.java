/*
 * Static helpers that build and show the app's dialogs and toasts. Most helpers return null or do
 * nothing for a null activity. The dialogs go through CustomDialogBuilder or the library dialog
 * classes, and each gets a listener class from this package that acts on the button pressed. The
 * lock-switch, install and rating prompts read a SharedPreferences value before showing, and their
 * listeners write it back on refusal, so a refused prompt stays hidden on later calls. Toasts are
 * inflated from a custom layout and handed to ToastRunnable on the main looper.
 */
package com.telmerex.flocker.settings.function;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brilezo.lock.R;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.app.CustomDialog;
import com.telmerex.lib.app.CustomDialogBuilder;
import com.telmerex.lib.app.CustomEditDialog;
import com.telmerex.lib.app.EditDialogListener;
import com.telmerex.lib.app.MessageDialog;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.lib.util.AppUtils;

public final class DialogHelper {
    /**
     * 显示带有输入框的自定义对话框
     */
    public static CustomDialog showCustomDialog(
            final Activity activity,
            final int dlgTitle,
            final int dlgMsg,
            final int dlgInputType,
            final int dlgMaxLength,
            final String defaultString,
            final EditDialogListener listener,
            final int dialogType,
            final int emptyCheck) {
        // A null activity yields a null dialog without building anything, so callers must handle a
        // null return.
        if (null == activity) {
            return null;
        }

        // The listener and every option go to CustomEditDialog unchanged; the dialog is shown
        // before it is returned, so callers get a visible dialog.
        final CustomDialog dialog = new CustomEditDialog(
                activity, listener, dlgTitle, dlgMsg, dlgInputType, dlgMaxLength, defaultString, dialogType, emptyCheck);
        dialog.show();
        return dialog;
    }

    /**
     * show a "confirmation" dialog.
     */
    public static CustomDialog showConfirmDialog(
            final Activity activity,
            final String title,
            final String message,
            final String positiveButtonText,
            final String negativeButtonText,
            final DialogInterface.OnClickListener listener) {
        // Delegates with no neutral button and a highlight value of 0, which matches none of the
        // DialogInterface button constants (-1, -2, -3).
        return activity == null ? null :
            createButtonDialog(activity, title, message, positiveButtonText, negativeButtonText, null, listener, 0);
    }

    /**
     * create  a "CustomDialog" with message.
     */
    public static CustomDialog createButtonDialog(
            final Activity activity,
            final String title,
            final String message,
            final String positiveButtonText,
            final String negativeButtonText,
            final String neutralButtonText,
            final DialogInterface.OnClickListener listener,
            final int btnFocus) {
        // One listener serves all three buttons, so it must tell them apart by its which argument.
        // Because the dialog is not cancelable, the back key and outside taps cannot close it, and
        // the user leaves through a button that reaches the listener.
        return activity == null ? null :
            new CustomDialogBuilder(activity).setTitle(title).setMessage(message).setIcon((Drawable) null).
                setPositiveButton(positiveButtonText, listener).setNegativeButton(negativeButtonText, listener).
                setNeutralButton(neutralButtonText, listener).setHighlightedButton(btnFocus).setCancelable(false).show();
    }

    /**
     * create a message dialog.
     */
    public static CustomDialog createPromptDialog(
            final Activity activity,
            final String text,
            final boolean showProgressBar) {
        // Wraps MessageDialog; showProgressBar is passed through unchanged, and a null activity
        // gives null.
        return activity == null ? null :
            MessageDialog.createMessageDialog(activity, text, showProgressBar);
    }

    /**
     * create a list dialog
     */
    public static CustomDialog createListDialog(
            final Activity activity,
            final String title,
            final CharSequence[] listArray,
            final Drawable[] vectorDrawables,
            final int checkedItem,
            final DialogInterface.OnClickListener listener) {
        // The same listener receives both the item clicks and the two buttons, and checkedItem
        // preselects an entry. Unlike the button dialogs, this one can be cancelled.
        return activity == null ? null :
            new CustomDialogBuilder(activity).setTitle(title).
                setSingleChoiceItems(vectorDrawables, listArray, checkedItem, listener)
                .setPositiveButton((CharSequence) null, listener).setNegativeButton(null, listener).setCancelable(true).show();
    }

    /**
     * create a group list dialog
     */
    public static CustomDialog createGroupListDialog(
            final Activity activity,
            final String title,
            final CharSequence[] listArray,
            final Drawable[] vectorDrawables,
            final Bundle bundle,
            final DialogInterface.OnClickListener listener,
            final View.OnClickListener childClickListener) {
        if (null == activity) {
            return null;
        } else {
            final CustomDialogBuilder builder = new CustomDialogBuilder(activity).setTitle(title).setCancelable(true);
            // Without a bundle the dialog is a plain icon-and-text list using the listener for
            // item clicks.
            if (bundle == null) {
                builder.setItems(vectorDrawables, listArray, listener);
            } else {
                try {
                    // The bundle supplies "groupMsg" with the group titles and "groupIcon" with an
                    // int[] of drawable resource ids matched by index. It also supplies "chirdMsg"
                    // and "chirdIconPath", which hold each group's child texts and child icon
                    // paths.
                    CharSequence[] groupMsg = bundle.getCharSequenceArray("groupMsg");
                    if (groupMsg != null) {
                        final int[] groupIconPath = (int[])bundle.get("groupIcon");
                        final int appendCount = listArray.length;

                        // the item + group
                        final int mLen = appendCount + groupMsg.length;
                        final CharSequence[] name = new CharSequence[mLen];
                        final Drawable[] icons = new Drawable[mLen];

                        System.arraycopy(listArray, 0, name, 0, appendCount);
                        // vectorDrawables needs at least appendCount entries; if it is null, the
                        // NullPointerException is caught below.
                        System.arraycopy(vectorDrawables, 0, icons, 0, appendCount);

                        int groupIndex = 0;
                        // index starts at appendCount while groupIndex starts at 0, so group i
                        // lands in slot appendCount + i with its icon loaded from
                        // groupIconPath[i].
                        for (int index = appendCount; groupIndex < groupMsg.length; groupIndex++) {
                            name[index] = groupMsg[groupIndex];
                            icons[index] = activity.getResources().getDrawable(groupIconPath[groupIndex]);
                            index++;
                        }

                        final CharSequence[][] chirdMsg = (CharSequence[][])bundle.get("chirdMsg");
                        final CharSequence[][] chirdIconPath = (CharSequence[][])bundle.get("chirdIconPath");
                        // name is passed both as the item list and as the row texts; listArray is
                        // passed so the adapter can count the plain rows ahead of the groups.
                        builder.setAdapter(
                            new GroupListAdapter(activity, name, activity, listArray, icons, name, chirdMsg, childClickListener, chirdIconPath),
                            listener);
                    } else {
                        builder.setItems(vectorDrawables, listArray, listener);
                    }
                } catch (NullPointerException e) {
                    // A NullPointerException from a missing array or bundle entry falls back to
                    // the plain list, and the groups are dropped.
                    builder.setItems(vectorDrawables, listArray, listener);
                }
            }

            return builder.show();
        }
    }

    public static void showLockSwitchDialog(final Activity activity) {
        if (null == activity) {
            return;
        }

        final SharedPreferences prefs = activity.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
        // The default is true, so the guide is offered until LockSwitchDialogListener stores false
        // after a non-positive button.
        if (prefs.getBoolean("prefs_lock_switch_dialog_open", true)) {
            final String appName = PackageUtils.getAppName(activity);
            // The guide message places the app name between two string resources.
            final String guideMsg = activity.getString(R.string.lockswitch_guide)
                    + appName
                    + "\uff0c" + activity.getString(R.string.lock_switch_guide);
            // The positive button is highlighted; the title is the guide_hint string followed by
            // the app name.
            createButtonDialog(activity, activity.getString(R.string.guide_hint)+ appName, guideMsg,
                    activity.getString(R.string.guide_hint), activity.getString(R.string.guide_entrance), null,
                    new LockSwitchDialogListener(activity, prefs), DialogInterface.BUTTON_POSITIVE);
        }
    }

    public static void showSceneResetDialog(Activity activity, int sceneId, String downloadFlag) {
        try {
            // downloadFlag becomes SceneResetListener's setting name, and whether it is empty
            // decides which reset path runs. Any exception here, including one from a null
            // activity, is only logged.
            showConfirmDialog(activity, activity.getString(R.string.rest_tile),
                    activity.getString(R.string.scene_reset_warning_msg),
                    activity.getString(R.string.yes_str), activity.getString(R.string.dialog_button_cancel),
                    new SceneResetListener(downloadFlag, activity, sceneId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastResource(final Context context, final int resId ) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(final Context context, final String text) {
        // Empty or null text, or a null context, shows nothing; failures while inflating are
        // swallowed.
        if (!TextUtils.isEmpty(text) && null != context) {
            try {
                final View viewToast = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
                final TextView tvView = (TextView) (viewToast.findViewById(R.id.text));
                tvView.setText(text);
                tvView.setTextSize(18);
                // The view is inflated on the calling thread, but the toast itself is built and
                // shown on the main thread through the posted ToastRunnable.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new ToastRunnable(context, viewToast));
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 判断网络、WLAN、存储空间和 SD 卡等是否可用。
     * @param message 提示信息
     * @param showSd 如果是 false，则不显示和对 SD 卡的相关状态。
     */
    public static boolean checkRequirements(final Activity activity, final int message, final boolean showSd, final boolean showAlert) {
        // Returns true when a check fails (and, with showAlert, the user has been told), and false
        // only when every check passes. A null activity counts as a failure.
        if (null == activity) {
            return true;
        }

        /**
         * 网络 WLAN, 3G
         */
        if (!AppUtils.isNetworkAvailable(activity)) {
            // The checks run in a fixed order, and each failure returns at once, so only the first
            // failing check is reported.
            if (showAlert) {
                showConfirmDialog(
                        activity, activity.getString(R.string.check_network_title),
                        activity.getResources().getString(R.string.no_available_network_prompt_toast),
                        activity.getString(R.string.set_network),
                        activity.getString(R.string.cancel),
                        new WirelessSettingsListener(activity));
            }
            return true;
        }

        /**
         * SD卡剩余空间
         */
        if (FlockerUtils.isLowStorage()
                && FlockerPreferences.isLowStorageCheckEnabled(FLockerApp.appContext)) {
            // This check applies only when the low-storage preference, read through the
            // application context, is enabled. The message is formatted with 15 and a percent sign
            // as its arguments.
            if (showAlert) {
                showConfirmDialog(
                        activity, activity.getString(R.string.check_low_storage_title),
                        String.format(activity.getString(R.string.check_low_storage_msg),
                                Integer.valueOf(15),
                                "%"),
                        activity.getString(R.string.shut_down),
                        activity.getString(R.string.shrug_off_btn),
                        new LowStorageDialogListener(activity));
            }
            return true;
        }

        /**
         * 如果只允许 WLAN 连接下载，但目前没有连接 WLAN，则提示打开 WLAN 或取消该限定。
         */
        if (!AppUtils.isWifiConnected(activity)
                && FlockerPreferences.isConnectByWifi(activity)) {
            // The message parameter is used only here, as this prompt's title.
            if (showAlert) {
                showConfirmDialog(activity, activity.getString(message),
                        activity.getString(R.string.wifi_prompt),
                        activity.getString(R.string.wlan_support_show_title_id),
                        activity.getString(R.string.dialog_button_cancel),
                        new WifiConnectDisableListener(activity));
            }
            return true;
        }

        /**
         * 检查 SDCARD 是否可用，需要访问 SD 卡时检查。
         */
        if (!FlockerUtils.isStorageAvailable() && showSd) {
            // The storage check runs only when showSd is true and reports through a toast instead
            // of a dialog.
            if (showAlert) {
                showToastResource(activity, R.string.sdcard_unavailable_prompt);
            }
            return true;
        }

        // Network, storage and the wifi-only setting all passed.
        return false;
    }

    public static void showInstallSdDialog(final Activity activity) {
        if (null == activity) {
            return;
        }

        final SharedPreferences prefs = activity.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
        // The default is true; InstallSdDialogListener stores false when a non-positive button is
        // pressed, which stops later offers.
        if (prefs.getBoolean("prefs_install_sd_dialog_open", true)) {
            createButtonDialog(activity, activity.getString(R.string.install_sd_title),
                    activity.getString(R.string.install_sd_message),
                    activity.getString(R.string.go_setting),
                    activity.getString(R.string.dialog_button_cancel),
                    null,
                    new InstallSdDialogListener(activity, prefs),
                    DialogInterface.BUTTON_POSITIVE);
        }
    }

    /**
     * 评论提示：pref_show_comment 为 1 时改为 0；为 -1 以外的其他值时，若网络可用且尚未拒绝过，则显示评论对话框。
     */
    public static void showCommentDialog(final Activity activity) {
        // The key defaults to 1. A value of 1 means the prompt has not been armed yet, 0 means it
        // is armed, and -1 means the user accepted and it is never shown again.
        final SharedPreferences prefs = FlockerUtils.getPrefs(activity);
        final int showComment = prefs.getInt("pref_show_comment", 1);

        // Trace: the first call reads 1 and only writes 0. A later call reads 0 and shows the
        // dialog if the network is available and the timestamp is still 0. A refusal then stores a
        // nonzero time, which blocks all future calls.
        if (showComment != 1 && showComment != -1) {
            // 网络可用且尚未拒绝过时才显示
            if (AppUtils.isNetworkAvailable(activity)
                    && 0 == prefs.getLong("pref_show_comment_last_time", 0)) {
                try {
                    createButtonDialog(activity, activity.getString(R.string.app_comment_title),
                            activity.getString(R.string.app_install_comment_msg),
                            activity.getString(R.string.goto_comment),
                            activity.getString(R.string.never_remind),
                            null,
                            new CommentDialogListener(activity, prefs), DialogInterface.BUTTON_POSITIVE);
                } catch (Resources.NotFoundException ignore) {
                    // A missing string resource skips the dialog and is only logged.
                    ignore.printStackTrace();
                }
            }
        } else if (showComment == 1) {
            // Arms the prompt for the next call without showing it now.
            prefs.edit().putInt("pref_show_comment", 0).commit();
        }
    }
}
