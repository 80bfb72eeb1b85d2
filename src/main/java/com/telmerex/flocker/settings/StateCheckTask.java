/*
 * Checks on a background thread whether the detail screen's app package is installed, and brings
 * the app's status in line with that. An installed app becomes status 6, and an app at 6 that is
 * no longer installed goes back to 0. Each change is written through AppDao and the button is
 * redrawn.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.AppDao;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.PackageUtils;

import java.lang.ref.WeakReference;

final class StateCheckTask extends TaskExecutor {
    private final WeakReference<DetailPopAppScreenActivity> activityRef;

    public StateCheckTask(DetailPopAppScreenActivity activity) {
        activityRef = new WeakReference<DetailPopAppScreenActivity>(activity);
    }

    /**
     * Returns false when the activity or appInfo is gone or the check throws, so a failure looks
     * the same as "not installed".
     */
    private Boolean checkState() {
        try {
            if (activityRef.get() == null || activityRef.get().appInfo == null) {
                return false;
            }

            return PackageUtils.checkPackage(activityRef.get(),
            		activityRef.get().appInfo.getAppPackage());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return checkState();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean installed = (Boolean) result;

        // The result is applied only while the activity, its appInfo and its actionButton all
        // exist.
        if (this.isCancelled() || activityRef.get() == null
        		|| activityRef.get().appInfo == null
        		|| activityRef.get().actionButton == null) {
        	return;
        }

        // For example, an installed app at status 3 becomes 6. An app that is not installed and at
        // status 4 stays at 4, since only status 6 is reset.
        if (installed
        		&& activityRef.get().appInfo.getAppStatus() != 6) {
        	activityRef.get().appInfo.setAppStatus(6);
        	AppDao.updateAppStatus(
        			FLockerApp.appContext,
        			6,
        			activityRef.get().appInfo.getAppId());
        	activityRef.get().updateButtonState();
        } else if (!installed
        		&& activityRef.get().appInfo.getAppStatus() == 6) {
        	activityRef.get().appInfo.setAppStatus(0);
        	AppDao.updateAppStatus(
        			FLockerApp.appContext,
        			0,
        			activityRef.get().appInfo.getAppId());
        	activityRef.get().updateButtonState();
        }
    }
}
