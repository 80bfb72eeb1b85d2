/*
 * Keeps a single lock-screen service alive that reacts to screen on/off, call state, call-log and
 * SMS changes, and decides when to show or hide the lock activity. Screen-off starts the lock
 * activity, or a LockRestarter thread when resetKeyGuard is set. Screen-on relocks only when no
 * call is active and 20 seconds have passed since screenOffTime was stamped. The unlock paths
 * clear the lock flags through hideLockView, broadcast to the lock view and pass follow-up work as
 * codes to the handler built in onCreate. onDestroy undoes onCreate's registrations, and frees the
 * engine, LockCore and caches only when exit is set.
 */
package com.brilezo.lock.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.brilezo.lock.LockActivity;
import com.brilezo.lock.app.AppContext;
import com.brilezo.lock.app.AppFlags;
import com.brilezo.lock.core.LockCore;
import com.brilezo.lock.engine.EngineManager;
import com.brilezo.lock.extra.tracker.StateTracker;
import com.brilezo.lock.manager.LockHelper;
import com.brilezo.lock.manager.pool.ObjectPool;
import com.brilezo.lock.res.cache.ResourceCache;
import com.brilezo.lock.settings.LockSettings;
import com.brilezo.lock.util.AppUtils;
import com.brilezo.lock.util.DebugLog;

public class CMainService extends Service {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no service
	 * instance is running.
	 */
	static CMainService mInstance;
	static String TAG = "lock";
	/**
	 * Static and set at class load, so markActive and isRecentlyActive work even before the
	 * service exists.
	 */
	private static long lastActiveTime = System.currentTimeMillis();
	/** 屏幕关闭的广播 */
	private final String SCREEN_OFF_ACTION = Intent.ACTION_SCREEN_OFF;
	/** 屏幕点亮的广播 */
	private final String SCREEN_ON_ACTION = Intent.ACTION_SCREEN_ON;
	private final String GIONEE_BROADCAST_ACTION = "com.gionee.Tpadsz.broadcast";
	private final String DEVICE_POLICY_ACTION = "android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED";
	/**
	 * Created in onCreate and nulled in onDestroy; sendDelayedMessage, sendMessageNow and
	 * postShowRunnable skip the send when it is null.
	 */
	Handler handler = null;
	boolean exit = false;
	/**
	 * Set true on wakeup and false on sleep; isScreenOn2 returns this value.
	 */
	boolean screenOn = false;
	/**
	 * Cleared on every screen-off outside a call; while it is true, onScreenWakeup returns before
	 * relocking.
	 */
	boolean skipWakeup = false;
	private TelephonyManager telephonyManager = null;
	private PhoneStateListener phoneListener = null;
	int defaultCode = 0x2a;
	/**
	 * While either call flag is true, onScreenSleep and onScreenWakeup both return early and leave
	 * the lock state as it is.
	 */
	boolean callOffhook = false;
	boolean callRinging = false;
	/**
	 * Stamped when a call ends or is missed. Example: a call ends at t; the screen turns on at
	 * t+5s and nothing relocks, while at t+25s it relocks.
	 */
	private long screenOffTime = 0;
	long screenSleepTime = 0;
	boolean screenLocked = false;
	private boolean lockViewShown = false;
	/**
	 * When true, the next screen-off restarts the lock through a LockRestarter thread instead of
	 * starting the activity directly.
	 */
	public boolean resetKeyGuard = false;
	private ContentObserver smsObserver = null;
	private ContentObserver callLogObserver = null;

	/*** 延迟多长时间,给handler发送消息 */
	private void sendDelayedMessage(int what, int delayMs) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(what, delayMs);
		}
	}

	public static void markActive() {
		lastActiveTime = System.currentTimeMillis();
	}

	private static void startLockActivity(Context context) {
		Intent intent2 = new Intent(context, LockActivity.class);
		// NEW_TASK is required to start an activity from a service context; SINGLE_TOP reuses a
		// LockActivity already on top instead of stacking a second one.
		intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent2);
	}

	/** 最近是否有活动,活动标记是否在5分钟内*/
	public static boolean isRecentlyActive() {
		// 5*60*1000 = 300000 ms. With markActive at time 0, a call at 299999 ms returns true and a
		// call at 300000 ms returns false.
		boolean result=System.currentTimeMillis() - lastActiveTime < 5 * 60 * 1000;
		return result;
	}

	public static CMainService getInstance() {
		return mInstance;
	}

	public static void logCallStart() {
		DebugLog.info(TAG, "*****call start");
	}

	/**关闭锁屏界面*/
	final void hideLockView() {
		DebugLog.debug("lock", "++++++++++++ unLockView.....");
		// Both flags are cleared before the broadcast, so isScreenLocked and isLockViewShown
		// already report unlocked once the hide is sent.
		screenLocked = false;
		lockViewShown = false;
		broadcastAction("com.brilezo.lock.hide_lock_view");
	}

	/** 屏幕唤醒时执行的操作 */
	final synchronized void onScreenWakeup() {
		lockViewShown = false;
		screenOn = true;
		boolean showInput = InputHelper.isInputShowing();
		DebugLog.info(TAG, " ---onScreenWakeup:screenlocked=" + screenLocked
				+ ",iscall=" + (callOffhook ||callRinging)
				+ ",input = " + showInput);
		// FastAppService is told about every wakeup, including the ones where relocking is skipped
		// below.
		if(FastAppService.getInstance()!=null){
		    FastAppService.getInstance().onScreenOn();
		}
		screenOn = true;
		if (skipWakeup || callOffhook || callRinging) {
			return;
		}
		// When screenOffTime is 0, the difference is the whole current time, so this check passes
		// and the relock goes ahead.
		if (System.currentTimeMillis()-screenOffTime< 20000) {
			return;
		}
		// The soft keyboard is hidden before the lock activity covers the screen.
		if (showInput) {
			InputHelper.hideInput();
		}
		lockScreen();
		// MainHandlerCallback handles this code 200 ms after the lock activity is requested.
		sendDelayedMessage(131073,200);
		boolean flag = AppContext.screenOnFlag;
	}

	/** 屏幕黑屏时执行的操作*/
	final synchronized void onScreenSleep() {
		// Synchronized together with onScreenWakeup, so screen-on and screen-off flag updates
		// never interleave.
		screenOn = false;
        DebugLog.info(TAG, " ---onScreenSleep:iscalling=" + (callOffhook ||callRinging)
                + ",resetKeyGuard=" + resetKeyGuard);
        if (callOffhook ||callRinging) {
            return;
        }
		// A stamp up to 3000 ms old is kept, so a quick off-on after a call still gets the 20 s
		// grace period; older stamps are reset to 0.
		if (System.currentTimeMillis()-screenOffTime > 3000) {
			screenOffTime = 0;
		}

		skipWakeup = false;
		screenSleepTime = System.currentTimeMillis();
		// Both flags are set before the lock starts, so the state reads as locked at once.
		screenLocked = true;
		if (AppContext.lockController != null) {
			AppContext.lockController.onScreenOff();
		}
		if (resetKeyGuard) {
			resetKeyGuard = false;
			// resetKeyGuard is used up here, so only one screen-off takes the restarter path.
			LockRestarter restarter = new LockRestarter(true);
			lockViewShown = true;
			new Thread(restarter).start();
		} else {
			lockViewShown = true;
			startLockActivity(getApplicationContext());
		}
        StateTracker.update();
	}

	/** 关闭锁屏界面 */
	public final void dismissLock() {
		hideLockView();
		// A new LockSettings is opened on each call and closed at the end.
		LockSettings settings = new LockSettings(getApplicationContext());
		if (settings.isUnlockActionEnabled()) {
			AppUtils.runUnlockAction(AppContext.context);
		}
		settings.close();
	}

	/** 发送一个空消息到指定消息队列 */
	public final void sendMessageNow(int code) {
		if (handler != null) {
			handler.sendEmptyMessage(code);
		}
	}

	/** 设置了密码时,向锁屏程序发送校验密码的广播 */
	public final void sendPasswordCheck(int pswdType, Intent intent) {
		// Only types 1 and 2 have a check action; any other type sends nothing. The caller's
		// extras go along in the broadcast.
		if (pswdType == 1) {
			intent.setAction("com.brilezo.lock.check_number_pwd");
			sendBroadcast(intent);
		} else if (pswdType == 2) {
			intent.setAction("com.brilezo.lock.check_picture_pwd");
			sendBroadcast(intent);
		}
	}

	/** 发送一个带对象的消息到handler */
	public final void postMessage(int code, Object obj) {
		Message msg = new Message();
		msg.what = code;
		msg.obj = obj;
		// The message is delivered to MainHandlerCallback through handler, carrying the code in
		// what and the payload in obj.
		Message.obtain(handler);
		handler.sendMessage(msg);
	}

	/** 关闭锁屏,并处理传入的uri */
	public final void finishLock(String uri) {
		hideLockView();
		// A non-null uri goes to ShowRunnable only while the screen is on; see postShowRunnable.
		if (uri != null) {
			postShowRunnable(uri);
		}
		// Failures in controller teardown or the tracker update are logged, so the unlock still
		// completes.
		try {
			if (AppContext.lockController != null) {
				AppContext.lockController.onDestroy();
			}
			StateTracker.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setLockViewShown(boolean b) {
		lockViewShown = b;
	}

	/** 执行解锁的操作,取消锁屏界面*/
	public final boolean handleUnlock(Intent intent) {
		// Returns true when no password is set (type 0) and the lock is hidden. Otherwise it
		// broadcasts a password check and returns false.
		LockSettings settings = new LockSettings(getApplicationContext());
		int type = settings.getPasswordType();
		int count = settings.getUnlockCount();
		// The count wraps around: 999999998 becomes 0 and is then incremented to 1, while
		// 999999997 becomes 999999998.
		if (count >= 999999998) {
			count = 0;
		}
		count++;
		settings.setUnlockCount(count);

		if (AppContext.context != null) {
			com.umeng.a.a.a(AppContext.context, "unlocktimes");
		}
		if (type == 0) {
			hideLockView();
			// Only the first matching extra is acted on. The SMS case passes the phone string, and
			// the share, SMS and phone cases pass the whole intent.
			if (intent != null&& intent.getBooleanExtra("unsms", false)) {
				String phone = intent.getStringExtra("SMSPhone");
				postMessage(9, phone);
			} else if (intent != null&& intent.getBooleanExtra("uncall", false)) {
				sendMessageNow(8);
			} else if (intent != null&& intent.getBooleanExtra("camera", false)) {
				sendMessageNow(196609);
			} else if (intent != null&& intent.getBooleanExtra("unShare", false)) {
				postMessage(196611, intent);
			} else if (intent != null&& intent.getBooleanExtra("gotosms", false)) {
				postMessage(196612, intent);
			} else if (intent != null&& intent.getBooleanExtra("gotophone", false)) {
				postMessage(196613, intent);
			}
			if (settings.isUnlockActionEnabled()) {
				AppUtils.runUnlockAction(AppContext.context);
			}
			settings.close();
			try {
				if (AppContext.lockController != null) {
					AppContext.lockController.onDestroy();
				}
				StateTracker.update();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else {
			// A null intent is replaced with an empty one, so sendPasswordCheck always has an
			// intent to set the action on.
			sendPasswordCheck(type, intent != null ? intent : new Intent());
			settings.close();
			try {
				if (AppContext.lockController != null) {
					AppContext.lockController.onDestroy();
				}
				StateTracker.update();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}
	/*** 屏幕亮着时,投递处理uri的任务 */
	public final void postShowRunnable(String uri) {
		// If the screen is off or the handler is gone, the uri is dropped.
		if (handler != null && isScreenOn2()) {
			handler.post(new ShowRunnable(this, uri));
		}
	}
	/** 发送指定action的广播 */
	public final void broadcastAction(String action) {
		sendBroadcast(new Intent(action));
}

	public final boolean isScreenLocked() {
		return screenLocked;
	}

	public final boolean isLockViewShown() {
		return lockViewShown;
	}
	/** 电话结束时执行的 */
	public final void onCallEnd() {
		// Stamping here means a wakeup within 20 s after the call does not relock.
		screenOffTime = System.currentTimeMillis();
		resetKeyGuard = false;
		DebugLog.info(TAG, "****call end");
	}
	/** 铃声响起时执行的操作*/
	public final void onCallRinging() {
		DebugLog.debug(TAG, "****call ringing isScreenOn()=" + isScreenOn2());
		// The lock view is hidden so the ringing call can be seen.
		hideLockView();
	}
	/** 未接来电时执行的操作*/
	public final void onCallMissed() {
		DebugLog.debug(TAG, "****call miss screenlocked=" + screenLocked
				+ ",resetKeyGuard = " + resetKeyGuard);
		// A missed call relocks at once and stamps screenOffTime, so the next wakeup within 20 s
		// does not start the lock again.
		resetKeyGuard = false;
		screenOffTime = System.currentTimeMillis();
		lockScreen();
		sendDelayedMessage(65794, 500);
	}
	/** 延迟500毫秒发送消息 */
	public final void onCallAnswered() {
		sendDelayedMessage(65540, 500);
	}
	/**代表屏幕亮着时候,跟屏幕的信号有关*/
	public final boolean isScreenOn2() {
		// Both branches return screenOn, so the SDK level parsed here never changes the result.
		int apiLevel = Integer.parseInt(Build.VERSION.SDK);
		if (apiLevel < 7) {
			return screenOn;
		} else {
			return screenOn;
		}
	}
	/** 启动锁屏界面,并标记为已锁屏*/
	public final void lockScreen() {
		Context context = getApplicationContext();
		startLockActivity(context);
		screenLocked = true;
	}

	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound; it is only started.
		return null;
	}

	public void onCreate() {
		try {
			super.onCreate();
			DebugLog.info(TAG, "create service..mInstance==null "+(mInstance==null));
			// The instance is published before the receivers are registered, so they can reach it
			// through getInstance.
			mInstance = this;
			markActive();
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter.addAction(SCREEN_OFF_ACTION);
			localIntentFilter.addAction(SCREEN_ON_ACTION);
			localIntentFilter.addAction("com.brilezo.lock.exit_self");
			localIntentFilter.addAction("com.brilezo.lock.onekeylock.active");
			localIntentFilter.addAction("com.brilezo.alarm_alert");
			localIntentFilter.addAction(DEVICE_POLICY_ACTION);
			localIntentFilter.addAction(GIONEE_BROADCAST_ACTION);
			// screenReceiver comes from the field initializer, which runs when the object is
			// constructed, before onCreate.
			registerReceiver(screenReceiver, localIntentFilter);
			InputHelper.init(getApplicationContext());
			Handler.Callback localCallback = new MainHandlerCallback(this);
			// A Handler built without a Looper uses the current thread's looper; onCreate runs on
			// the main thread.
			handler = new Handler(localCallback);
			if (telephonyManager == null) {
				// If telephony setup fails, the error is logged and the rest of onCreate
				// continues.
				try {
					telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					phoneListener = new CallStateListener(this);
					telephonyManager.listen(phoneListener,
							PhoneStateListener.LISTEN_CALL_STATE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			LockHelper.clear();
			LockHelper.init();
			try {
				if (callLogObserver == null) {
					callLogObserver = new CallLogObserver(this,
							new Handler());
				}
                // notifyForDescendants is true, so changes under sub-URIs also reach the observer.
                getContentResolver().registerContentObserver(Uri.parse("content://call_log/calls/"),
                        true, callLogObserver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (smsObserver == null) {
					smsObserver = new SmsObserver(this,
							new Handler());
				}
				getContentResolver().registerContentObserver(
						Uri.parse("content://sms/"), true, smsObserver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppFlags.init();
			initNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		DebugLog.debug(TAG, "CMainService onDestroy "
				+ "------------------- start,exit = " + exit);
		// Sent before any teardown, so the lock view is told to go while the service still exists.
		broadcastAction("com.brilezo.lock.kill_lockview");
		try {
			mInstance = null;
			handler = null;
			InputHelper.release();
			DebugLog.debug("load", "release 3333333...........");
			if (AppContext.lockController != null) {
				AppContext.lockController.release();
			}
			AppContext.lockController = null;
			// The shared engine and LockCore are released only when exit is true; onStartCommand
			// resets exit to false on a normal start.
			if (exit) {
				if(!EngineManager.isReleased()){
					EngineManager.getInstance().release();
				}
				if(LockCore.getInstance()!=null){
					LockCore.destroy();
				}
			}
			stopForeground(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The receiver is nulled after unregistering so it is never unregistered twice.
			if (screenReceiver != null) {
				unregisterReceiver(screenReceiver);
				screenReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (telephonyManager != null && phoneListener != null) {
				telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			}
			if (smsObserver != null) {
				getContentResolver().unregisterContentObserver(smsObserver);
			}
			if (callLogObserver != null) {
				getContentResolver().unregisterContentObserver(callLogObserver);
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (exit) {
                LockHelper.clear();
                ResourceCache.clear();
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ObjectPool is released outside the try blocks, so it is freed even when earlier cleanup
		// fails.
		ObjectPool.release();
		super.onDestroy();
		DebugLog.debug(TAG, "CMainService onDestroy,------------------- end.");
	}

	BroadcastReceiver screenReceiver = new ScreenReceiver(this);
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LockSettings settings = new LockSettings(getApplicationContext());
		int result;
		// When an exit has been requested the service stops itself. Both branches return the
		// default result from super.
		if (settings.isExitRequested()) {
			DebugLog.info(TAG, "cmainservice start id " + startId + " exist self ");
			settings.close();
			stopSelf();
			result=super.onStartCommand(intent, flags, startId);
		} else {
			settings.close();
			exit = false;
			result=super.onStartCommand(intent, flags, startId);
		}
		return result;
	}

	/**
	 * 通知栏
	 * */
	private void initNotification() {
		// Uses an empty Notification with the foreground flag; LifeService uses the same id
		// 1193556.
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
		startForeground(1193556,notification);
	}
}
