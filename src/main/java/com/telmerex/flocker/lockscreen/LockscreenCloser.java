package com.telmerex.flocker.lockscreen;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.log.CleanupTask;

/**
 * Closes the lock screen and runs the cleanup task on a background thread.
 */
final class LockscreenCloser implements Runnable{
	final LockscreenActivity activity;
	LockscreenCloser(LockscreenActivity context){
		activity=context;
	}
	@Override
	public void run() {
		try{
			activity.finish();
			activity.releaseResources();
			CleanupTask task=new CleanupTask(FLockerApp.appContext);
			new Thread(task).start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
