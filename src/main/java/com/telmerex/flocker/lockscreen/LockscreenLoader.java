package com.telmerex.flocker.lockscreen;

import android.util.Log;

import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.graphics.gl10.app.AppManager;
import com.telmerex.lib.graphics.gl10.view.GameRenderer;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.scene.LockViewController;

final class LockscreenLoader  implements TaskHandler{
	final LockscreenActivity activity;
	LockscreenLoader(LockscreenActivity context){
		activity=context;
	}
	@Override
	public void handle(TaskArgs args) {
		try{
		    // detach the view while the lock view is rebuilt
		    activity.gameView.setRenderCallback(null);
			LockscreenActivity.initLockView(activity);
			AppManager.clear();
			GameRenderer.requestReset();
			AppManager.init(LockViewController.getInstance());
			LockViewController.getInstance().pendingDisplay=true;
			activity.gameView.setRenderCallback(activity);
			GlobalParam.isZoomed = FlockerUtils.isDeviceAdminActive(activity.getApplicationContext());
			GlobalParam.layoutType = SceneDatabase.getPendingSceneIds(activity).size();
		}catch(Exception e){
			Log.e("LockscreenLoader", "Failed to rebuild lock view", e);
			activity.gameView.setRenderCallback(activity);
		}
	}
	
}
