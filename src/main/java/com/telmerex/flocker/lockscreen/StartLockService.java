/*
 * Handles an "open" request that names a target package, then stops itself whatever the request
 * was. When the target is this app, it enables the locker, clears the exited flag in the scene
 * data and sends the exit broadcast. It also starts CoreService and, if AppFeatures.restrictedD is
 * set, starts the lockscreen after a delay on a new thread.
 */
package com.telmerex.flocker.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.log.FileLogger;

public class StartLockService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getStringExtra("action");
			if ("com.brilezo.lock.open".equals(action)) {
				String packName = getPackageName();
				String destPack = intent.getStringExtra("pack_receiver");
				if (AppFeatures.debugLog) {
					FileLogger.debug("lock", "selfPack:" + packName);
					FileLogger.debug("lock", "destPack:" + destPack);
				}
				// Calling equals on this app's package handles a missing pack_receiver extra,
				// since a null destPack simply compares unequal.
				if (packName.equals(destPack)) {
					FlockerPreferences.enableFlocker(this);
					SceneDatabaseUpdater updater = new SceneDatabaseUpdater(this);
					FlockerPreferences.enableFlocker(FLockerApp.appContext);
					updater.setExited(false);
					updater.flush();
					FlockerUtils.sendExitBroadcast(this, "StartLockService kill other locker.");
					CoreService.startWithReason(getApplicationContext(), action);
					if (AppFeatures.restrictedD) {
						new Thread(new DelayedOppoApplyRunnable(this)).start();
					}
				}
			}
		}
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}
}
