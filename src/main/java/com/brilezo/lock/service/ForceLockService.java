/*
 * A minimal service that sends message code 500 to a handler built on ForceLockCallback half a
 * second after creation. It offers two foreground-task checks. isLockOnTop compares the top task's
 * package with the running application's package, and getTopPackage returns that top package or
 * null. onDestroy drops the service's handler reference.
 */
package com.brilezo.lock.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

import java.util.List;

public class ForceLockService extends Service {
	Handler handler = null;
	/**
	 * Replaced in onCreate with the application's actual package name.
	 */
	String lockPackage = "com.brilezo.lock";

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(new ForceLockCallback(this));
		lockPackage = getApplication().getPackageName();
		if (handler != null) {
			// The first message, code 500, reaches ForceLockCallback after 500 ms, once onCreate
			// has returned.
			handler.sendEmptyMessageDelayed(500, 500);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (AppFeatures.debugLog) {
			FileLogger.debug("lock", "########## ForceLockService start.....");
		}
		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public void onDestroy() {
		// After this, handler reads as null, so any later code that uses the field has to allow
		// for that.
		handler = null;
		if (AppFeatures.debugLog) {
			FileLogger.debug("lock", "########## ForceLockService onDestroy.....");
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Only SecurityException is caught; an empty task list gives false.
	 */
	final boolean isLockOnTop() {
		try {
			ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			String tracePackage = lockPackage;
			if (activityManager != null && tracePackage != null) {
				List<RunningTaskInfo> appTask = activityManager.getRunningTasks(1);
				if (appTask != null && !appTask.isEmpty() && appTask.get(0).topActivity != null) {
					ComponentName cn = appTask.get(0).topActivity;
					String topPackageName = cn.getPackageName();
					if (tracePackage.equals(topPackageName)) {
						return true;
					}
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Requests two tasks but reads only the first. An empty list, a null component or any other
	 * exception is logged and returns null.
	 */
	final String getTopPackage() {
		String packageName = null;
		try {
			ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> appTask = activityManager.getRunningTasks(2);
			ComponentName cn = appTask.get(0).topActivity;
			packageName = cn.getPackageName();
		} catch (Exception e) {
			FileLogger.error(e);
			e.printStackTrace();
		}
		return packageName;
	}
}
