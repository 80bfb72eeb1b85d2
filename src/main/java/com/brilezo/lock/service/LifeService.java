/*
 * Runs a foreground service that drives the app's background schedules. onCreate initialises
 * AppContext, registers a receiver for battery, time-tick, time-change, connectivity and optional
 * scene-file broadcasts, and starts an init thread. Helpers check whether a clock time falls in a
 * start–end window that may cross midnight, step through four daily check hours setting a random
 * trigger time, re-enable the boot receiver and CMainService when they are disabled, and sync data
 * at most once every ten minutes. onDestroy releases location, the receiver, usage stats and sync,
 * stops CMainService and CameraService, and clears the engine and caches.
 */
package com.brilezo.lock.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Time;

import com.brilezo.lock.app.AppContext;
import com.brilezo.lock.app.AppFlags;
import com.brilezo.lock.core.CoreManager;
import com.brilezo.lock.core.DataSync;
import com.brilezo.lock.data.SyncManager;
import com.brilezo.lock.engine.EngineManager;
import com.brilezo.lock.extra.tracker.StateTracker;
import com.brilezo.lock.manager.LockHelper;
import com.brilezo.lock.res.cache.ResourceCache;
import com.brilezo.lock.settings.LockSettings;
import com.brilezo.lock.usage.UsageStats;
import com.brilezo.lock.util.AppUtils;
import com.brilezo.lock.util.DebugLog;

public class LifeService extends Service {
	int endHour;
	int endMinute;
	Handler handler = null;
	boolean flag = false;
	long startTime = 0L;
	com.baidu.location.e locationClient;
	private BroadcastReceiver receiver = null;
	int startHour;
	int startMinute;
	Time now = new Time();
	/**
	 * Hours are compared against now.hour; dayIndex indexes this array and wraps modulo its length
	 * of 4.
	 */
	int[] checkHours = { 4, 10, 16, 22 };
	int dayIndex = 0;
	boolean flag2 = false;
	boolean flag3 = false;
	long nextTriggerTime = 0;
	private byte level = 5;
	private int count = 4;
	long startedTime = 0;

	/**
	 * Counts forward from the current dayIndex (0 when called from onCreate). At hour 12, 4 and 10
	 * are passed and the loop stops on 16 with index 2. At hour 23 all four are passed and the
	 * index resets to 0.
	 */
	private void updateDayIndex() {
		now.setToNow();
		int curHour = now.hour;
      for (int aCheckHours:checkHours) {
          if (aCheckHours >= curHour) {
              return;
          }
          dayIndex++;
      }
		dayIndex = 0;
	}

	/** 未同步过或距上次同步已超过10分钟时同步数据 */
	static void syncIfNeeded(boolean synced, long lastSyncTime) {
		try {
			// Example: when already synced and the last sync was 5 minutes ago, nothing happens;
			// at 10 minutes (600000 ms) or more, or when never synced, DataSync.sync runs.
			if (!synced || System.currentTimeMillis() - lastSyncTime >= 600000L) {
				DataSync.sync();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 判断给定的时间是否在开始与结束时间之间,开始时间晚于结束时间时跨过午夜 */
	boolean isInTimeRange(int hour, int minute) {
		boolean inRange = false;
		// A window that crosses midnight, for example 22:30 to 6:15: 23:00 and 5:59 are in, both
		// ends are inclusive, and 6:16 and 22:29 are out.
		if (startHour > endHour) {
			if (hour == startHour && minute >= startMinute || hour > startHour || hour < endHour
					|| hour == endHour && minute <= endMinute) {
				inRange = true;
			}
		} else if (startHour == endHour) {
			// For 8:10–8:40 only that hour's minutes 10 to 40 count. For 8:40–8:10 the window
			// wraps around, so any other hour counts, as does minute ≥40 or ≤10 within hour 8.
			if (startMinute <= endMinute) {
				if (hour == startHour && minute >= startMinute && minute <= endMinute) {
					inRange = true;
				}
			} else if (hour != startHour || minute >= startMinute || minute <= endMinute) {
				inRange = true;
			}
		} else if (hour == startHour) {
			if (minute >= startMinute) {
				inRange = true;
			}
		} else if (hour == endHour) {
			if (minute <= endMinute) {
				inRange = true;
			}
		} else if (hour > startHour && hour < endHour) {
			inRange = true;
		}
		return inRange;
	}

	/** 开机广播和主服务被禁用时重新启用 */
	void enableComponents() {
		try {
			ComponentName bootName = new ComponentName(getApplicationContext(), BootBroadcastReceiver.class);
			// Only the explicitly disabled state triggers re-enabling; the default state is left
			// untouched.
			if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == getPackageManager().getComponentEnabledSetting(bootName)) {
				ComponentName bootName2 = new ComponentName(getApplicationContext(), BootBroadcastReceiver.class);
				getPackageManager().setComponentEnabledSetting(bootName2,
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
			}
			ComponentName serviceName = new ComponentName(getApplicationContext(), CMainService.class);
			if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == getPackageManager().getComponentEnabledSetting(serviceName)) {
				ComponentName serviceName2 = new ComponentName(getApplicationContext(), CMainService.class);
				getPackageManager().setComponentEnabledSetting(serviceName2,
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 到达检查时刻时,随机安排下次触发时间并切换到下一个检查时刻 */
	void checkScheduledHour() {
		// Reads now as last refreshed by setToNow, not the live clock.
		if (now.hour == checkHours[dayIndex]) {
			flag3 = true;
			// The trigger is AppUtils.random(60) minutes plus AppUtils.random(5400) seconds from
			// now; if these return 30 and 1800, the trigger falls 3,600,000 ms later.
			nextTriggerTime = System.currentTimeMillis() + AppUtils.random(60) * 60000;
			nextTriggerTime += (long) (AppUtils.random(5400) * 1000);
			// Moves to the next check hour and wraps around, so index 3 (hour 22) goes to 0 (hour
			// 4).
			dayIndex = (dayIndex + 1) % checkHours.length;
			if (!AppFlags.sceneDisabled && SyncManager.isCreated()) {
				SyncManager.getInstance().refresh();
				SyncManager.getInstance().commit();
			}
		}
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		startedTime = System.currentTimeMillis();
		LifeHandlerCallback callback = new LifeHandlerCallback(this);
		// Built on onCreate's thread looper; onDestroy nulls it first.
		handler = new Handler(callback);
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
		// Uses the same foreground id as CMainService.
		startForeground(1193556, notification);
		AppContext.init(getApplicationContext(),false);
		DebugLog.debug("lock", "########## liefkservice start.....");
		// The null check means the receiver and init thread are set up only once per instance.
		if (receiver == null) {
			StateTracker.start();
			updateDayIndex();

			receiver = new LifeReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			filter.addAction("com.brilezo.lock.exit_self");
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction("com.brilezo.lock.avoid_time_change");
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// The scene-file actions are registered only when scenes are enabled.
			if (!AppFlags.sceneDisabled) {
				filter.addAction("com.brilezo.lock.sence_file_change");
				filter.addAction("com.brilezo.lock.sence_file_add");
			}
			CoreManager.getInstance().prepare();
			registerReceiver(receiver, filter);
			// The init task starts only after the receiver is registered.
			new Thread(new LifeInitTask(this)).start();

		}
		try{
		// A failure in this optional setup is logged and does not abort onCreate.
		if (AppFlags.qqMusicEnabled) {
		    DebugLog.info("LEN",
		            "*******QQMusicServiceHelper.initBeforeAll******");
			com.b.a.a.a.e.a(AppContext.context);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		handler = null;
		DebugLog.debug("lock", "########## liefkservice onDestroy.....START");
		try {
			
			if (locationClient != null) {
				locationClient.f();
			}
			locationClient = null;
			// The static listener reference is cleared along with the client.
			AppContext.locationListener=null;
			stopForeground(true);
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
			receiver = null;
			UsageStats.getInstance().stop();
			SyncManager.getInstance().release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		com.umeng.a.a.a(getApplicationContext());
		// Stopping this service also stops CMainService.
		Intent es = new Intent(getApplicationContext(), CMainService.class);
		getApplicationContext().stopService(es);
		AppContext.serviceListener = null;
		if (CameraService.running) {
			// The running flag is cleared before CameraService is stopped.
			CameraService.running = false;
			Intent td = new Intent(getApplicationContext(), CameraService.class);
			getApplicationContext().stopService(td);
		}
		// The engine is released here only if it has not been released already.
		if(!EngineManager.isReleased()){
			EngineManager.getInstance().release();
		}	
		LockHelper.clear();
		ResourceCache.clear();
		super.onDestroy();
		DebugLog.debug("lock", "########## liefkservice onDestroy.....END");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LockSettings lockSettings = new LockSettings(getApplicationContext());
		int result;
		// When an exit has been requested the service stops itself; either way it returns super's
		// default result.
		if (lockSettings.isExitRequested()) {
			DebugLog.info("lock", "liefservice start id " + startId
					+ " exist self ");
			lockSettings.close();
			stopSelf();
			result=super.onStartCommand(intent, flags, startId);
		} else {
			result=super.onStartCommand(intent, flags, startId);
		}
		return result;
	}
}
