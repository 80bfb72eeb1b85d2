/*
 * Runs on each firing of the repeating system-message task. It checks that an app context exists,
 * the network is up and GlobalParam.mainPool is set, then submits an ActivateRetryListener built
 * around the MessageSync singleton to that pool.
 */
package com.brilezo.lock.sync;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.util.AppUtils;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.task.TaskCallback;

final class MessageRefreshTask implements TaskCallback {

    @Override
    public void onExecute() {
        try {
            MessageSync instance = MessageSync.getInstance();

            if (FLockerApp.appContext != null) {
                if (AppUtils.isNetworkAvailable(FLockerApp.appContext)) {
                    if (GlobalParam.mainPool != null) {
                        GlobalParam.mainPool.submit(null, null, new ActivateRetryListener(instance));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
