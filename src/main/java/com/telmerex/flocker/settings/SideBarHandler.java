/*
 * Turns handler messages into broadcasts from the side bar activity. what 1 sends the function
 * change action and what 2 sends the fast app change action. Other codes are ignored.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class SideBarHandler extends Handler {
	final SideBarSettingActivity activity;
	
	SideBarHandler(SideBarSettingActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (1 == msg.what) {
            activity.sendBroadcast(new Intent("com.brilezo.lock.function.change"));
        } else if (2 == msg.what) {
            activity.sendBroadcast(new Intent("com.brilezo.lock.fastapp.change"));
        }
    }
}
