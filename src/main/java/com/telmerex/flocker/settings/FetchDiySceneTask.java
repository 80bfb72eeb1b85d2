/*
 * Fetches a DIY scene by share code and opens SceneDetailActivity for it. onPreExecute shows a
 * loading dialog whose cancel listener cancels this task, and doInBackground asks SceneLoader for
 * the scene. onPostExecute closes the dialog and launches the detail screen only if the task was
 * not cancelled, the fragment and its activity still exist and data came back. The fragment is
 * held through a WeakReference, so a pending load does not keep it from being collected.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.diyshare.api.dtd.share.DiySceneData;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.app.CustomDialog;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.FileLogger;

import java.lang.ref.WeakReference;

final class FetchDiySceneTask extends TaskExecutor {
    private final WeakReference<TypedScenesFragment> fragmentRef;
    /**
     * Null until onPreExecute builds it, and it stays null if building fails, so every later use
     * checks it first.
     */
    private CustomDialog progressDialog;


    public FetchDiySceneTask(TypedScenesFragment fragment) {
        fragmentRef = new WeakReference<TypedScenesFragment>(fragment);
    }

    @Override
    protected Object doInBackground(final Object... params) {
        // Returns null when the fragment has been collected or no share code was passed;
        // onPostExecute treats null data as a failed load.
        if (null != fragmentRef && null != fragmentRef.get()) {
            if (null != params && params.length > 0) {
                return SceneLoader.loadDiySceneByShareCode(fragmentRef.get().getActivity(), (String) params[0]);
            }
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onPostExecute(final Object result) {
        final DiySceneData data = (DiySceneData) result;
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // On success the detail screen gets cursorType 13 and the scene's diy code, name and share
        // code, the same extras ShareCodeCallback sends for a code already stored locally.
        if (!isCancelled() && null != fragmentRef.get() && null != fragmentRef.get().getActivity() && null != data) {
            try {
                //start SceneDetail Activity
                // Starts SceneDetailActivity directly.
                final Intent i = new Intent(fragmentRef.get().getActivity(),
                        SceneDetailActivity.class)
                        .putExtra("diyCode", data.getDiyCode())
                        .putExtra("labelName", data.getSceneName())
                        .putExtra("cursorType", 13)
                        .putExtra("share_Code", data.getShareCode());
                fragmentRef.get().startActivity(i);;
            }  catch (Exception e) {
                FileLogger.error("FL.Core", "start SceneDetailActivity failed", e);
            }
        } else {
            if (AppFeatures.debugLog) {
                FileLogger.error("FL.Core", "get diydata failed");
            }
        }
    }

    @Override
    protected void onPreExecute() {
        try {
            // If the fragment has been collected, get() returns null and this throws; the catch
            // then leaves progressDialog null and no dialog is shown.
            final Resources r = fragmentRef.get().getResources();
            final FragmentActivity context = fragmentRef.get().getActivity();
            r.getString(R.string.process_loading);
            // Shows loading dialog.
            progressDialog = DialogHelper.createPromptDialog(context, r.getString(R.string.loading_detail),
                    true);
            progressDialog.setOnCancelListener(new CancelFetchListener(this));
        } catch (final Exception e) {
            // Ignores exceptions on loading UI creation.
        }
    }
}
