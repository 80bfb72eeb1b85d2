/*
 * Applies app-state broadcasts for the app shown on the detail screen. It copies the state and
 * progress into that screen's AppInfo and asks the screen's handler to redraw the button.
 */
package com.telmerex.flocker.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AppStateReceiver extends BroadcastReceiver {
    final DetailPopAppScreenActivity activity;

    AppStateReceiver(DetailPopAppScreenActivity detailPopAppScreenActivity) {
        activity = detailPopAppScreenActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

    	if ("telmerex.broadcast.action_app.state.change".equals(intent.getAction())) {
        	if (activity.appInfo == null) {
        		return;
        	}

            int progress = intent.getExtras().getInt("progress");
            int state = intent.getExtras().getInt("state");
            int appId = intent.getExtras().getInt("appId"); 
            
            // Broadcasts for other app ids are ignored, and so is state 0, so a reset to 0 never
            // reaches the screen through this receiver.
            if (appId != activity.appInfo.getAppId() || state == 0) {
            	return;
            }
            
            // 如果是正在安装，则统一显示为安装
            if (state == 5) {
            	state = 4;
            }
            activity.appInfo.setAppStatus(state);
            // The progress value is kept in the sort key field.
            activity.appInfo.setSortKey(progress);
            // Message 2 is the code RefreshHandler reacts to, and it calls updateButtonState on
            // the handler's thread.
            activity.handler.sendEmptyMessage(2);
        }
    }
}
