/*
 * Scans for lock apps using RemoveAppSettingActivity.keywords while a cancelable wait dialog is
 * shown. It then replaces the contents of the activity's app list with the result and sets the
 * hint text according to whether anything was found. Cancelling the dialog cancels the task, and
 * onCancelled then dismisses the dialog and finishes the activity. The activity is held only
 * weakly, so each step checks for it or catches the failure.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.res.Resources;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.app.CustomDialog;
import com.telmerex.lib.device2.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.List;

final class LoadRemovedAppsTask extends TaskExecutor
{

    public LoadRemovedAppsTask(RemoveAppSettingActivity activity)
    {
        activityRef = new WeakReference(activity);
    }

    protected final Object doInBackground(Object params[])
    {
        RemoveAppSettingActivity activity = (RemoveAppSettingActivity)activityRef.get();
        // If the activity is gone, the scan is skipped and null is returned.
        if(activity == null)
            return null;
        String keywords[] = RemoveAppSettingActivity.keywords;
        return activity.findLockApps(keywords);
    }

    protected final void onCancelled()
    {
        // The field is cleared inside this check, so a repeated call does nothing. onScanCancelled
        // runs before finish.
        if(progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
            if(activityRef != null && activityRef.get() != null)
            {
                RemoveAppSettingActivity.onScanCancelled((RemoveAppSettingActivity)activityRef.get());
                ((RemoveAppSettingActivity)activityRef.get()).finish();
            }
        }
    }

    protected final void onPostExecute(Object result)
    {
        List list = (List)result;
        if(!isCancelled() && activityRef != null && activityRef.get() != null)
        {
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            try
            {
                // The list is cleared and refilled in place, so an adapter holding this same list
                // sees the new entries after notifyDataSetChanged.
                if(((RemoveAppSettingActivity)activityRef.get()).apps != null)
                {
                    ((RemoveAppSettingActivity)activityRef.get()).apps.clear();
                    ((RemoveAppSettingActivity)activityRef.get()).apps.addAll(list);
                    String message;
                    // An empty result selects the not-found message. A null result throws at
                    // addAll and leaves the list cleared.
                    if(list.size() > 0)
                        message = ((RemoveAppSettingActivity)activityRef.get()).getString(R.string.removeapp_tishi_removefind);
                    else
                        message = ((RemoveAppSettingActivity)activityRef.get()).getString(R.string.removeapp_tishi_removenofind);
                    ((RemoveAppSettingActivity)activityRef.get()).emptyText.setText(message);
                    if(((RemoveAppSettingActivity)activityRef.get()).adapter != null)
                        ((RemoveAppSettingActivity)activityRef.get()).adapter.notifyDataSetChanged();
                }
            }
            catch(Exception exception) { }
        }
    }

    protected final void onPreExecute()
    {
        try
        {
            Resources resources = ((RemoveAppSettingActivity)activityRef.get()).getResources();
            Activity activity = (Activity)activityRef.get();
            resources.getString(R.string.removeapp_processtitle_find);
            progressDialog = DialogHelper.createPromptDialog(activity, resources.getString(R.string.process_wait), true);
            // Cancelling the dialog cancels this task, which leads to onCancelled.
            progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
            return;
        }
        catch(Exception exception) { }
    }

    private CustomDialog progressDialog;
    private final WeakReference activityRef;
}
