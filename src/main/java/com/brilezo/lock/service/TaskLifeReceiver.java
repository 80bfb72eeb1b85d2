package com.brilezo.lock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telmerex.lib.util.AppUtils;
import com.brilezo.lock.resource.ResTaskManager;

final class TaskLifeReceiver extends BroadcastReceiver {
    /**
     * outer bounds class instance
     */
    final TaskLifeService service;

    TaskLifeReceiver(TaskLifeService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if ("com.brilezo.lock.exit_service".equals(intent.getAction())) {
                String selfPackName = this.service.getApplicationInfo().packageName;
                String destPackName = intent.getStringExtra("pack");
                if (destPackName != null && destPackName.equals(selfPackName)) {
                    this.service.stopSelf();
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ResTaskManager.getInstance().updateTaskStates();
                ResTaskManager.getInstance()
                        .resumeScenes(service.getApplicationContext());
                if (AppUtils.isWifiConnected(this.service.getApplicationContext())) {
                    ResTaskManager.getInstance().startAutoUpdate();
                } else if (AppUtils.isMobileConnected(this.service.getApplicationContext())) {
                    ResTaskManager.getInstance().pauseIndoingUpdates();
                }
            } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                ResTaskManager.getInstance()
                        .resumeScenes(service.getApplicationContext());
            }
        } catch (Throwable e) {
        }
    }
}
