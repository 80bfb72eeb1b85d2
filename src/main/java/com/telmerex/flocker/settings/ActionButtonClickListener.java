/*
 * Maps the detail screen's current app status to a download-service action when the action button
 * is tapped. Statuses 1 and 2 send action 2, and status 3 sends action 4. Statuses 0 and 4 send
 * action 0 after the requirements check, and status 6 hands the package to launchOrDownloadApp.
 * The button, the stored status and a state broadcast are then brought up to date.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.view.View;

import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.AppDao;
import com.telmerex.flocker.settings.function.DialogHelper;

final class ActionButtonClickListener implements View.OnClickListener {
    final DetailPopAppScreenActivity activity;

    ActionButtonClickListener(DetailPopAppScreenActivity detailPopAppScreenActivity) {
        activity = detailPopAppScreenActivity;
    }

    @Override
    public final void onClick(View v) {
        switch (activity.appInfo.getAppStatus()) {

            case 1:
            case 2:
                // The service is the one AppServiceConnection stores, so it is null until the
                // service binds and again after it disconnects.
                activity.service.handleAction(activity, activity.appInfo, 2, -1);
                break;

            case 3:
                activity.service.handleAction(activity, activity.appInfo, 4, -1);
                break;

            case 0:
            	// The action runs only when checkRequirements returns false. Status 0 also reports
            	// a detail action, and status 4 does not.
            	if(!DialogHelper.checkRequirements(activity, R.string.brilezo_app_data_title, true, true)) {
            		// 增加统计，此处认为从非安装到开始下载认为是一次下载
            		StatisticsReporter.reportDetailAction(activity.appId);
            		activity.service.handleAction(activity, activity.appInfo, 0, -1);
            	}
                break;

            case 4:
            	if(!DialogHelper.checkRequirements(activity, R.string.brilezo_app_data_title, true, true)) {
            		activity.service.handleAction(activity, activity.appInfo, 0, -1);
            	}
                break;
                
            case 6:
            	FlockerUtils.launchOrDownloadApp(activity, activity.appInfo.getAppPackage(), false);
                break;
                
            default:
                break;
        }

        // These steps run for every status, including the default case where nothing was
        // dispatched. They read the status again, so any change handleAction made to appInfo is
        // what gets stored and broadcast.
        activity.updateButtonState();

        AppDao.updateAppStatus(activity, activity.appInfo.getAppStatus(), activity.appInfo.getAppId());

        // The broadcast uses the action AppStateReceiver listens for. It carries no "progress"
        // extra, so the receiver reads 0 for it.
        activity.sendBroadcast(new Intent("telmerex.broadcast.action_app.state.change").putExtra("position",
                -1).putExtra("appId", activity.appId).putExtra(
                "state", activity.appInfo.getAppStatus()));
    }
}
