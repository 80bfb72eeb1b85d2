package com.telmerex.flocker.lockscreen;

import android.util.Log;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.brilezo.lock.scene.LockViewController;

final class LockscreenEventListener implements TaskHandler{
	final LockscreenActivity activity;
	LockscreenEventListener(LockscreenActivity context){
		activity=context;
	}
	@Override
	public void handle(TaskArgs args) {
		
		try{
			LockscreenActivity.resetLockscreen(activity);
			
			LockViewController.getInstance().onResume();
		}catch(Exception e){
			Log.e("LockscreenEventListener", "Failed to reset lockscreen or resume controller", e);
		}
	}
	
}
