/*
 * Background task that checks each listed app against whether its package is installed, updates
 * the app's stored status through AppDao, and then asks the adapter to redraw. It holds the
 * activity only through a weak reference, so the screen can be collected while the scan runs.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.AppDao;
import com.telmerex.flocker.common.data.AppInfo;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.PackageUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;

final class AppStateCheckTask extends TaskExecutor
{

    public AppStateCheckTask(PopAppScreenActivity popappscreenactivity)
    {
        activityRef = new WeakReference(popappscreenactivity);
    }

    // state 6 marks an installed app, 0 one that is not installed
    private Void updateAppStates()
    {
        try
        {
            // If the activity has been collected, get yields null and the dereference throws. The
            // catch prints the trace and the task returns null.
            Iterator iterator = ((PopAppScreenActivity)activityRef.get()).apps.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                AppInfo appinfo = (AppInfo)iterator.next();
                // A database write happens only on a change. An installed app already at 6 is left
                // alone, and so is a missing app at any status other than 6.
                if(PackageUtils.isInstalled(((PopAppScreenActivity)activityRef.get()).getBaseContext(), appinfo.getAppPackage()))
                {
                    if(appinfo.getAppStatus() != 6)
                    {
                        appinfo.setAppStatus(6);
                        AppDao.updateAppStatus(FLockerApp.appContext, 6, appinfo.getAppId());
                    }
                } else
                if(appinfo.getAppStatus() == 6)
                {
                    appinfo.setAppStatus(0);
                    AppDao.updateAppStatus(FLockerApp.appContext, 0, appinfo.getAppId());
                }
            } while(true);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }

    protected final Object doInBackground(Object params[])
    {
        return updateAppStates();
    }

    protected final void onPostExecute(Object result)
    {
        // The redraw is skipped if the task was cancelled, if the activity is gone, or if no
        // adapter has been created yet.
        if(!isCancelled() && activityRef.get() != null && ((PopAppScreenActivity)activityRef.get()).adapter != null)
            ((PopAppScreenActivity)activityRef.get()).adapter.notifyDataSetChanged();
    }

    private final WeakReference activityRef;
}
