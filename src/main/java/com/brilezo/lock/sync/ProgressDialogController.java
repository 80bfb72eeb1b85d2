/*
 * Shows the update confirmation dialog and owns the handler that performs posted UI messages.
 * Callers send messages through postMessage. NotificationHandler runs them and, for what 1001,
 * calls showDialog, whose button and cancel listeners close the dialog through the shared fields.
 */
package com.brilezo.lock.sync;

import static com.telmerex.flocker.FLockerApp.appContext;
import static com.telmerex.flocker.common.FlockerUtils.getStringSafe;

import android.app.Activity;
import android.os.Message;

import com.telmerex.flocker.R;
import com.telmerex.lib.app.CustomDialog;
import com.telmerex.lib.app.CustomDialogBuilder;

@SuppressWarnings("deprecation")
public final class ProgressDialogController {
    private boolean showUpdate;
    int messageCode = -1;
    Activity activity;
    CustomDialog dialog, progressDialog;

    /**
     * Created together with the controller, so the controller must be built on a thread that has a
     * Looper, and messages run on that thread.
     */
    private NotificationHandler handler = new NotificationHandler(this);

    public final void showDialog(Message msg) {
        String title;
        try {
            dialog = null;
            // arg1 is kept for the listeners, which finish the activity when it is 2000. obj must
            // be an Activity; otherwise the cast throws and no dialog appears. An arg2 of 1 picks
            // the update title over the app-upgrade title.
            messageCode = msg.arg1;
            activity = (Activity) msg.obj;
            showUpdate = msg.arg2 == 1;
            if (null == dialog) {
                // The chosen title is also formatted into the dialog message.
                title = String.format(
                        getStringSafe(appContext, R.string.dialog_update_newversion),
                        showUpdate ? getStringSafe(appContext, R.string.title_update)
                                : getStringSafe(appContext, R.string.title_app_upgrade));
                CustomDialogBuilder builder = new CustomDialogBuilder(activity)
                .setTitle(showUpdate ? getStringSafe(appContext, R.string.title_update) : getStringSafe(appContext, R.string.title_app_upgrade))
                .setMessage(title)
                .setPositiveButton(getStringSafe(appContext, R.string.update_ok), new ConfirmClickListener(this));
                builder.setNegativeButton(getStringSafe(appContext, R.string.update_cancel), new NegativeClickListener(this));
                builder.cancelListener = new CancelListener(this);
                dialog = builder.create();
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    public final void postMessage(Message message) {
        if (null != handler) {
            handler.sendMessage(message);
        }
    }
}
