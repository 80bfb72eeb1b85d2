/*
 * A background service that starts handler-driven work half a second after creation and answers
 * questions about which package owns the foreground task. Each check reads the first entry of
 * ActivityManager.getRunningTasks and compares its package against the application's own package,
 * a set of home launchers, or holders of the CAMERA permission. The home launchers are resolved
 * once and cached in homePackages. A MediaMountReceiver listens for screen-off broadcasts while
 * the service is alive. The static running flag and instance reference are set in onCreate and
 * cleared in onDestroy, so stop() has effect only between the two.
 */
package com.brilezo.lock.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.DeviceVariant;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class CameraService extends Service {
	Handler handler = null;
	String lockPackage = "com.brilezo.lock";
	private List<String> homePackages = null;
	String ownPackage;
	/**
	 * Set true in onCreate and false in onDestroy, so other classes can test for a live service
	 * without holding a reference to it.
	 */
	public static boolean running = false;
	/**
	 * Gives the static stop() access to the live service; it is null before onCreate and after
	 * onDestroy.
	 */
	private static CameraService instance;
	/**
	 * The receiver object is a MediaMountReceiver bound to this service; onCreate registers it
	 * only for ACTION_SCREEN_OFF.
	 */
	BroadcastReceiver screenOffReceiver = new MediaMountReceiver(this);

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(new CameraServiceHandler(this));
		instance = this;
		if (handler != null) {
			// Queues message code 500 to arrive after 500 ms, so the CameraServiceHandler callback
			// first runs after onCreate has returned.
			handler.sendEmptyMessageDelayed(500, 500);
		}
		running = true;
		// Replaces the hard-coded default with the real application package, which
		// isCameraAppOnTop and isLockPackageOnTop compare against.
		lockPackage = getApplication().getPackageName();
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			// A registration failure is only printed; the service keeps running without screen-off
			// notifications.
			registerReceiver(screenOffReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stop() {
		if (instance != null) {
			// Drops every queued message and runnable first, so nothing already scheduled runs
			// after the stop request.
			instance.handler.removeCallbacksAndMessages(null);
			instance.stopSelf();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (AppFeatures.debugLog) {
			FileLogger.debug("lock", "########## CameraService start.....");
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		handler = null;
		if (AppFeatures.debugLog) {
			FileLogger.debug("lock", "########## CameraService onDestroy.....");
		}
		running = false;
		super.onDestroy();
		try {
			// Wrapped because unregisterReceiver throws IllegalArgumentException for a receiver
			// that was never registered, as happens when registration in onCreate failed.
			unregisterReceiver(screenOffReceiver);
			screenOffReceiver = null;
		} catch (Exception e) {
		}
		instance = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Returns true when the top task's package has CAMERA granted and is neither this application
	 * nor the system package "android". Any exception, including get(0) on an empty list or a null
	 * topActivity, is logged and gives false. For example, this application holding CAMERA still
	 * gives false because of the package test.
	 */
	final boolean isCameraAppOnTop() {
		try {
			ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> appTask = activityManager.getRunningTasks(2);
			ComponentName cn = appTask.get(0).topActivity;
			String topPackageName = cn.getPackageName();
			if ((getPackageManager().checkPermission("android.permission.CAMERA", topPackageName) == PackageManager.PERMISSION_GRANTED) && !topPackageName.equals(lockPackage) && !topPackageName.equals("android")) {
				return true;
			}
		} catch (Exception e) {
			FileLogger.error(e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Only SecurityException is caught; an empty task list gives false.
	 */
	final boolean isLockPackageOnTop() {
		try {
			ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			String tracePackage = lockPackage;
			// A null manager or package skips the task query and returns false.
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
	 * True when ownPackage is the top task or the task just beneath it, since two tasks are
	 * requested. For two specific DeviceVariant flag values, a short fixed list of gallery and
	 * sharing packages also counts. While ownPackage is null it returns false without reading
	 * tasks.
	 */
	final boolean isAllowedAppOnTop() {
		try {
			ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
					Context.ACTIVITY_SERVICE);
			if (activityManager != null && ownPackage != null) {
				List<RunningTaskInfo> appTask = activityManager.getRunningTasks(2);
				if (appTask != null && !appTask.isEmpty() && appTask.get(0).topActivity != null) {
					String topPackageName = appTask.get(0).topActivity
							.getPackageName();
					String secondPackageName = null;
					// With only one task reported, secondPackageName stays null and only the top
					// package is compared below.
					if (appTask.size() > 1 && appTask.get(1).topActivity != null) {
						secondPackageName = appTask.get(1).topActivity
								.getPackageName();
					}
					if (ownPackage.equals(topPackageName)) {
						return true;
					}	
					if (secondPackageName != null && secondPackageName.equals(ownPackage)) {
						return true;
					}
					// Device-specific gallery and sharing apps count as allowed too
					if (DeviceVariant.getVariantFlags() == 196608) {
						if ("com.htc.album".equals(topPackageName) || (secondPackageName != null 
								&& secondPackageName.equals("com.htc.album"))) {
							return true;
						}
						if ("com.tencent.mobileqq".equals(topPackageName)	|| "com.tencent.mm".equals(topPackageName)) {
							return true;
						}
						if ("com.sina.weibo".equals(topPackageName)) {
							return true;
						}
					}
					// This is an independent if, not an else-if; its gallery test reads the top
					// task for one name and the second task for another.
					if (DeviceVariant.getVariantFlags() == 65536) {

						if ("com.android.gallery3d".equals(topPackageName)
								|| (secondPackageName != null && 
								(secondPackageName.equals("com.oppo.gallery3d") 
										|| "com.oppo.gallery3d".equals(secondPackageName)))			
								) {
							return true;
						}
						if ("com.tencent.mobileqq".equals(topPackageName) || "com.tencent.mm".equals(topPackageName)) {
							return true;
						}
						if ("com.sina.weibo".equals(topPackageName)) {
							return true;
						}
					}
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Resolves launcher packages on the first call and caches them. If the query returned null, it
	 * is retried on the next call and this call returns false. Otherwise the result is true only
	 * when the top task's package is in the list.
	 */
	final boolean isHomeOnTop() {
		try {
			ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			if (homePackages == null) {
				homePackages = queryHomePackages();
			}
			if (activityManager != null && homePackages != null) {

				List<RunningTaskInfo> appTask = activityManager.getRunningTasks(1);
				if (appTask != null && !appTask.isEmpty() && appTask.get(0).topActivity != null) {
					ComponentName cn = appTask.get(0).topActivity;
					String topPackageName = cn.getPackageName();
					return homePackages.contains(topPackageName);
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Asks for up to five tasks but reads only the first. An empty list, a null component or any
	 * other failure is logged and yields null.
	 */
	final String getTopPackage() {
		String packageName = null;
		try {
			ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> appTask = activityManager.getRunningTasks(5);
			ComponentName cn = appTask.get(0).topActivity;
			packageName = cn.getPackageName();
		} catch (Exception e) {
			FileLogger.error(e);
			e.printStackTrace();
		}
		return packageName;
	}

	/**
	 * Collects the package of every activity that answers MAIN with CATEGORY_HOME under
	 * MATCH_DEFAULT_ONLY, skipping this application's own package so it never counts as a
	 * launcher. On any exception the partial list is discarded and null is returned, which leaves
	 * isHomeOnTop's cache unset.
	 */
	private List<String> queryHomePackages() {
		List<String> hps = null;
		try {

			hps = new ArrayList<String>();
			PackageManager packageManager = getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo app : apps) {
				String pkgName = app.activityInfo.packageName;
				if (!pkgName.equals(getApplicationContext().getPackageName())) {
					hps.add(pkgName);
				}
			}
		} catch (Exception e) {
			FileLogger.error(e);
			e.printStackTrace();
			hps = null;
		}
		return hps;

	}
}
