/*
 * Starts CoreService and the lockscreen in response to boot, storage-mount, user-present and
 * app-specific start broadcasts. Static flags remember what has already happened in this process.
 * booted records that a boot or app-launch broadcast was seen, so a later media mount does not
 * start the lockscreen again. MockHome.systemReady is set by any broadcast that passes the first
 * check, so a later BOOT_COMPLETED takes the short early-return path. The exited flag from
 * SceneDatabaseUpdater decides whether an unlock or boot should start the service at all.
 */
package com.telmerex.flocker.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.home.MockHome;
import com.telmerex.lib.log.FileLogger;

public class LockscreenReceiver extends BroadcastReceiver {

    /**
     * Public and static so other components can read and set it; ScreenOnOffReceiver also sets it
     * on screen-off.
     */
    public static boolean booted = false;
  /**
   * Makes the home SYSTEM_BOOT broadcast go out at most once per process.
   */
  static boolean sentSystemBootBroadcast = false;

    @Override
    public void onReceive(Context context, Intent intent) {
    	try{
    	    String action = intent.getAction();
    		if (AppFeatures.debugLog)
    			FileLogger.debug("FL.Core",
    					"LockscreenReceiver.onReceive:" + action);
    		// The app context is filled in here if it is still unset, because the boot branch
    		// below passes FLockerApp.appContext to LockscreenActivity.start.
    		if (FLockerApp.appContext == null) {
    			FLockerApp.appContext = context.getApplicationContext();
    		}
    		// A BOOT_COMPLETED that arrives after systemReady was already set only makes sure the
    		// service is running and shows the lockscreen again, then returns.
    		if (action.equals(Intent.ACTION_BOOT_COMPLETED) && MockHome.systemReady) {
    			if (AppFeatures.debugLog)
    				FileLogger.debug("FL.Core",
    						"LockscreenReceiver.onReceive MockHome.sSystemBooted: " + MockHome.systemReady);
    			booted = true;
    			if (CoreService.isStopped()) {
    				CoreService.startWithReason(context, "start after MEDIA_MOUNTED...");
    			}
    			LockscreenActivity.startWithReason(context,
    					"Start LockScreen again,From BootCompleted .");
    			return;
    		}
    		MockHome.systemReady = true;

			if ("com.brilezo.main.activity.start".equals(action)) {
			    booted = true;
			    CoreService.startWithReason(context, "App launch");
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			    // On unlock with the service stopped, the service is restarted only if the scene
			    // data does not mark the app as exited. With the service running, a
			    // SELF_USER_PRESENT broadcast is sent instead. flush is called on both
			    // stopped-service paths.
			    if (!GlobalParam.isPreview && FlockerPreferences.isFlockerEnabled()) {
			        if (CoreService.isStopped()) {
			            SceneDatabaseUpdater updater = new SceneDatabaseUpdater(context);
			            if (updater.isExited()) {
			                updater.flush();
			            } else {
			                updater.flush();
			                CoreService.startWithReason(context, action);
			            }
			        } else {
			            Intent sendIntent = new Intent("android.intent.action.SELF_USER_PRESENT");
			            context.sendBroadcast(sendIntent);
			        }
			    }
			} else if ((!AppFeatures.restrictedB && android.content.Intent.ACTION_BOOT_COMPLETED
						.equals(action))
						|| "uitechno.android.intent.action.BOOT_COMPLETED".equals(action)
			            || "com.brilezo.lock.start.locked".equals(intent
			                    .getAction())) {
			    if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			        booted = true;
			    }
			    if (FlockerPreferences.isFlockerEnabled()) {
			        SceneDatabaseUpdater updater = new SceneDatabaseUpdater(context);
			        if (updater.isExited()) {
			            updater.flush();
			        } else {
			            updater.flush();
			            if ("com.brilezo.lock.start.locked".equals(intent
			                    .getAction())) {
			                try {
			                    if (AppFeatures.debugLog)
			                        FileLogger
			                                .debug("FL.Core",
			                                        "LockscreenReceiver.onReceive setResultCode(Activity.RESULT_CANCELED) ");
			                    // For the locked-start action the result code is set to
			                    // RESULT_CANCELED, which only has an effect on an ordered
			                    // broadcast; any exception here is ignored.
			                    setResultCode(Activity.RESULT_CANCELED);
			                } catch (Exception e) {
			                    // Do nothing
			                }
			            }
			            CoreService.startWithReason(context, "start after BOOT_COMPLETED...");
			            LockscreenActivity.start(FLockerApp.appContext);
			            if (AppFeatures.debugLog)
			                FileLogger.debug(
			                        "FL.Core",
			                        "LockscreenReceiver.onReceive:sStartFromBootCompleted "
			                                + GlobalParam.isPreview + ",sBooted "
			                                + booted);
			            if (!sentSystemBootBroadcast) {
			              sentSystemBootBroadcast = true;
			              context.sendBroadcast(new Intent("com.telmerex.flocker.home.SYSTEM_BOOT"));
			            }
			        }

			    }
    		} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
    		    // isLocked is set on every mount, before the booted check.
    		    GlobalParam.isLocked = true;
				// Before any boot broadcast has been seen, a storage mount starts the service if
				// it is stopped and shows the lockscreen early.
				if (!booted) {
    				if (CoreService.isStopped()) {
    					CoreService.startWithReason(context, "start after MEDIA_MOUNTED...");
    				}
					LockscreenActivity.startWithReason(
									context,
									"Start LockScreen before boot_completed,From MEDIA_MOUNTED .");
				}
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
}
