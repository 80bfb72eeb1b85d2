/*
 * Drives the lockscreen from screen-off, screen-on and the app's START_LOCKSCREEN broadcast.
 * Screen-off resets lock view state and requeues handler messages. If the screen-off timeout was
 * overridden, screen-off restores the saved value from GlobalParam.statusBarHeight, and it starts
 * the lockscreen when the service's startedFlag is unset. Screen-on increments alarmSeq, cancels a
 * pending alarm, saves the current timeout and replaces a -1 timeout with 60000 ms. Screen-off and
 * START_LOCKSCREEN then lock when the service mode is 0 and preview is off, either at once or
 * after the configured delay, unless the phone app is on top.
 */
package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.scene.LockViewController;
import com.brilezo.lock.screen.ScreenStateHandler;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.content.MyBroadcastReceiver;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.ProcessChecker;

final class ScreenOnOffReceiver extends MyBroadcastReceiver {
	
	final CoreService service;

	ScreenOnOffReceiver(CoreService service) {
		this.service = service;
	}

	@Override
	public final IntentFilter createIntentFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction("com.telmerex.flocker.START_LOCKSCREEN");
		return filter;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			// Set in its own try so that a failure here cannot stop the handling below.
			setResultCode(0);
		} catch (Throwable t) {
		}
		try {
			if (AppFeatures.debugLog)
				FileLogger.debug("FL.Core",
						"coreservice onreive action:" + intent.getAction()
								+ ",mPhoneState " + service.mode
								+ ",sIsLockscreenSelfFinished " + CoreService.lockscreenSelfFinished);
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			    CoreService.screenOnFallback = false;
			    LockViewController.getInstance().resetState();
				// Both pending messages are dropped first, then 262145 is queued again for 50 ms
				// later.
				service.handler.removeMessages(262145);
				service.handler.removeMessages(327681);
				service.replaceMessageDelayed(262145, 50);
				GlobalParam.isNotifyEnabled = false;
				if (!service.startedFlag) {
					LockscreenActivity.start(service.getApplicationContext());
				}
				if (!LockscreenReceiver.booted) {
					LockscreenReceiver.booted = true;
				}
				// isFullScreen marks that screen-on replaced a -1 timeout; here the saved value is
				// written back and the mark cleared, so a failed write leaves the mark set for the
				// next screen-off.
				if (GlobalParam.isFullScreen) {
					if (AppFeatures.debugLog) {
						FileLogger.debug("FL.Core", "++++ CoreService setSysOffTimeOut:" 
								+ GlobalParam.statusBarHeight);
					}
					try {
							Settings.System
									.putInt(service.getContentResolver(),
											Settings.System.SCREEN_OFF_TIMEOUT,
											GlobalParam.statusBarHeight);
							GlobalParam.isFullScreen = false;
					} catch (Exception e) {
						// Do nothing
					}
				}
            } else if ("com.telmerex.flocker.START_LOCKSCREEN".equals(intent.getAction()) && CoreService.lockscreenSelfFinished) {
                // Lockscreen already finished itself; do not bring it up again
                return;
            }

			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				++CoreService.alarmSeq;
				CoreService.screenOnFallback = true;
				// Any pending alarmIntent is cancelled and cleared, so the next screen-on does not
				// cancel it again.
				if (service.alarmIntent != null) {
					service.alarmManager.cancel(service.alarmIntent);
					service.alarmIntent = null;
				}
				LockViewController.getInstance().resetState();
				// The current timeout, or 30000 if it is unset, is kept in
				// GlobalParam.statusBarHeight so that screen-off can write it back.
				GlobalParam.statusBarHeight = Settings.System.getInt(
						FLockerApp.appContext.getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT, 30000);
				if (AppFeatures.debugLog)
					FileLogger.debug("FL.Core",
							"lock checkScreenOffTimeout "
									+ GlobalParam.statusBarHeight);
				// Example: a stored timeout of -1 makes defaultAngle 60000 and sets isFullScreen,
				// the setting is written as 60000, and the next screen-off writes -1 back. Any
				// other value, such as 30000, is copied to defaultAngle unchanged.
				if (GlobalParam.statusBarHeight == -1) {
					GlobalParam.defaultAngle = 60000;
					GlobalParam.isFullScreen = true;
					try {
						if (FLockerApp.appContext != null) {
							Settings.System
									.putInt(FLockerApp.appContext
											.getContentResolver(),
											Settings.System.SCREEN_OFF_TIMEOUT,
											60000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					GlobalParam.defaultAngle = GlobalParam.statusBarHeight;
				}
				ScreenStateHandler.onScreenOn();
			} else if (service.mode == 0 && !GlobalParam.isPreview) {
                // START_LOCKSCREEN always locks at once. Screen-off uses pref_delayed_lock in
                // seconds: 5 schedules the lock 5000 ms later, while 0 or less starts it now.
                int seconds = intent.getAction().equals("com.telmerex.flocker.START_LOCKSCREEN") ? 0 :
                    FlockerPreferences.getInstance(service).getInt("pref_delayed_lock", 0);
                if (AppFeatures.debugLog)
                    FileLogger.debug("FL.Core",
                            "lockImmediately: " + seconds);
				// lockscreenDisabled is used once: it is cleared here and the lock goes ahead
				// without the phone-on-top check.
				if (service.lockscreenDisabled) {
					service.lockscreenDisabled = false;
					if (AppFeatures.debugLog)
						FileLogger.info("FL.Core",
								"Granted the READ_PHONE_STATE permission, showing lockscreen as normal."
										+ "It's timeout:" + seconds);
					if (seconds <= 0) {
						LockscreenActivity.startWithReason(service.getApplicationContext(), intent.getAction());
					} else {
					    CoreService.scheduleLockAfterDelay(service, 1000 * seconds);
					}
				} else if (!ProcessChecker.isPhoneAppOnTop(service, 0)) {
					if (seconds <= 0) {
						LockscreenActivity.startWithReason(service.getApplicationContext(), intent.getAction());
					} else {
                        CoreService.scheduleLockAfterDelay(service, 1000 * seconds);
                    }
				} else {
					if (AppFeatures.debugLog)
						FileLogger
								.info("FL.Core",
										"Phone is running on top while phone state is IDLE. We are probably missing the READ_PHONE_STATE permission");
					CoreService.handleHomeOnTop(service);
				}
			}
		} catch (Throwable e) {
			FileLogger.error("FL.Core",
					"mScreenOnOffReceiver onReceive:", e);
		}
	}
}
