package com.telmerex.flocker.lockscreen;

import com.telmerex.lib.device2.StatusBarOverlay;

final class LockscreenPoller implements Runnable{
	final LockscreenActivity activity;
	LockscreenPoller(LockscreenActivity context){
		activity=context;
	}
	@Override
	public void run() {
		StatusBarOverlay.collapseStatusBar(activity);
		// repeat until the lock screen has been finished
		if (!CoreService.isSelfFinished() && activity.handler != null)
			activity.handler.postDelayed(this, 300);
	}
}
