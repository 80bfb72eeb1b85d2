/*
 * Applies a lock-screen scene through TaskExecutor. onPreExecute shows a prompt dialog whose
 * cancellation cancels the task, and doInBackground calls SceneResources.switchScene.
 * onPostExecute dismisses the dialog and, on success, enables the lock if it was off, records the
 * scene as selected and broadcasts the lock-screen start intent with the edit, share and
 * reset-help flags. The activity is held weakly and used only for the dialog and the failure
 * toast, while success handling uses the application context.
 */
package com.telmerex.flocker.settings.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.brilezo.lock.R;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.resource2.SceneResources;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.app.CustomDialog;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.FileLogger;

import java.lang.ref.WeakReference;

final class SceneApplyTask extends TaskExecutor {

    /**
     * Weak so that a pending task does not keep a finished activity alive; it may already be
     * cleared when the callbacks run.
     */
    private final WeakReference<Activity> activityRef;

    /**
     * Set in onPreExecute, then dismissed and cleared in onPostExecute; stays null if the dialog
     * could not be created.
     */
    private CustomDialog dialog = null;

    private final int sceneId;

    private final boolean isToEdit;

    private final boolean resetHelp;

    private final boolean openShareView;

    public SceneApplyTask(Activity activity, int sceneId, boolean isToEdit, boolean resetHelp, boolean openShareView) {
        this.sceneId = sceneId;
        this.activityRef = new WeakReference<Activity>(activity);
        this.isToEdit = isToEdit;
        this.resetHelp = resetHelp;
        this.openShareView = openShareView;
    }

    /**
     * Here we should do the switch scene job.
     */
    private Boolean applySceneInBackground() {
        GlobalParam.iconSize = SceneDatabase.getSelectedSceneId(FLockerApp.appContext);
        GlobalParam.pageCount = sceneId;
        Boolean success = false;
        // Any exception from switchScene is printed and reported as false, so onPostExecute shows
        // the failure toast.
        try {
            // scene switch
            success = SceneResources.switchScene(sceneId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    // --------- TaskExecutor call back methods implementation --------
    @Override
    protected final Object doInBackground(Object[] params) {
        return applySceneInBackground();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        // A cancelled task or a null result only closes the dialog; nothing is applied or
        // broadcast.
        if (isCancelled() || success == null) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            return;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.FlockerFunction", "success: " + success);
        }
        if (!success) {
            // The failure toast is shown only if the activity is still reachable.
            if (activityRef.get() != null) {
                DialogHelper.showToast(activityRef.get(), "数据转换失败");
            }
        } else {
            // Success handling uses the application context, so it still runs when the launching
            // activity is gone.
            Context context = FLockerApp.appContext;
            if (context != null) {
                if (AppFeatures.debugLog) {
                    FileLogger.debug("FL.FlockerFunction",
                            "sceneId : " + sceneId + ", isToEdit : " + isToEdit + ",  resetHelp : " + resetHelp);
                }
                // Enabling the lock is announced to the com.brilezo.lock package only when the lock
                // was off.
                if (!FlockerPreferences.isFlockerEnabled()) {
                    FlockerPreferences.enableFlocker(context);
                    context.sendBroadcast(new Intent("com.brilezo.main.activity.start").setPackage("com.brilezo.lock"));
                }
                // The scene is recorded as selected before the lock-screen broadcast is sent.
                SceneDatabase.selectScene(context, sceneId, "SceneManager applyScene");
                Intent intent = new Intent("com.telmerex.flocker.start.lock.screen");
                if (isToEdit) {
                    intent.putExtra("isAotoIntoEdit", true);
                }
                if (openShareView) {
                    intent.putExtra("isAotoShareView", true);
                }
                // resethelp is always sent, while the edit and share extras are added only when
                // true.
                intent.putExtra("resethelp", resetHelp);
                context.sendBroadcast(intent);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        // If the activity has already been cleared, getResources throws, the catch swallows the
        // exception and the task runs without a dialog.
        try {
            Resources res = activityRef.get().getResources();

            res.getString(R.string.scene_message_switching);
            dialog = DialogHelper.createPromptDialog(activityRef.get(), res.getString(R.string.scene_dialog_title_0), false);
            dialog.setOnCancelListener(new SceneApplyCancelListener(this));
        } catch (Exception e) {
            // do nothing
        }
    }
}
