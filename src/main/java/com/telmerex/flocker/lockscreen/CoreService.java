/*
 * Keeps the lockscreen state in static fields that other classes read through static getters, with
 * instance pointing at the running service. onCreate publishes instance, creates the status bar
 * overlay and the handler, and goes foreground. It also registers broadcast receivers, content and
 * preference observers, and starts companion services; onDestroy releases these and clears
 * instance. Static helpers start and stop the service, schedule the delayed lockscreen alarm, post
 * handler messages and check whether another home app is on top. State changes are broadcast as
 * UPDATE_LOCKSCREEN_STATE and the self-finished flag is persisted, so onStartCommand can show the
 * lockscreen again after a daemon restart.
 */
package com.telmerex.flocker.lockscreen;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.brilezo.lock.scene.LockViewController;
import com.brilezo.lock.service.FastAppService;
import com.brilezo.lock.service.LockLifeService;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.LocationHelper;
import com.telmerex.flocker.home.MockHome;
import com.telmerex.flocker.notification.NotificationCenter;
import com.telmerex.flocker.settings.MainActivity;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.PersistenceService;
import com.telmerex.lib.content.MyBroadcastReceiver;
import com.telmerex.lib.device.DeviceFlags;
import com.telmerex.lib.device.DeviceUtils;
import com.telmerex.lib.device.PieControlHelper;
import com.telmerex.lib.device.SamsungSettingsObserver;
import com.telmerex.lib.device2.KeyguardHelper;
import com.telmerex.lib.device2.StatusBarOverlay;
import com.telmerex.lib.device2.UpdateChecker;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.List;

public final class CoreService extends Service {
    /**
     * Set first in onCreate and cleared in onDestroy; null means the service is stopped, and most
     * static helpers check it before touching the running service.
     */
    static CoreService instance = null;

    /**
     * Set by updateLockscreenState and forced to false by setSelfFinished(true); MockHome reads it
     * to decide whether to bring the lockscreen back.
     */
    static boolean lockscreenOn = false;
    private static boolean lockscreenSuspended = false;
    /**
     * Starts true, meaning no lockscreen is pending; isLockscreenActive reports true while
     * lockscreenOn is set or this flag is false.
     */
    static boolean lockscreenSelfFinished = true;
    PendingIntent alarmIntent;
    /**
     * isReady reports true only while this is 0.
     */
    int mode;

    SharedPreferences prefs;
    private PrefsObserver prefsObserver;

    private static boolean keyguardSecure;

    public static boolean enabled = false;
    /**
     * Returned by isScreenOn only below ECLAIR_MR1, where PowerManager.isScreenOn does not exist.
     */
    static boolean screenOnFallback;

    private static SamsungSettingsObserver multiWindowHelper;

    /**
     * Sent as the seq extra of every scheduled lockscreen alarm and exposed through getAlarmSeq.
     */
    static int alarmSeq;

    /**
     * Lets onStartCommand run the daemon restore check only once per service instance.
     */
    private boolean firstStart = true;

    boolean restartRequested;
    boolean lockscreenDisabled;

    private ContentObserver smsObserver = null;

    private ContentObserver callLogObserver = null;

    private ContentObserver contentObserver = null;

    private MyBroadcastReceiver screenOnOffReceiver = new ScreenOnOffReceiver(this);

    private MyBroadcastReceiver closeSystemDialogsReceiver = new CloseSystemDialogsReceiver(this);

    private MyBroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);

    private MyBroadcastReceiver extraReceiver;

    private MyBroadcastReceiver packageReceiver = new PackageReceiver(this);

    private MyBroadcastReceiver phoneStateReceiver = new PhoneStateReceiver(this);

    private MyBroadcastReceiver serviceEventReceiver = new ServiceEventReceiver(this);

    PendingRunnable pendingRunnable;


    static boolean pendingShow;

    static boolean passwordChecked;

    /**
     * Filled lazily by isHomeOnTop; left null when loading failed, so the next call tries again.
     */
    static List<String> homePackageNames = null;

    /**
     * Also marks MockHome.systemReady. The time base is elapsedRealtime, so a delay of 3000 ms
     * fires 3 s from now, counting deep sleep, and the WAKEUP type wakes the device to deliver it.
     * Needs alarmManager, which onCreate sets.
     */
    private void scheduleLockscreenAlarm(long delayedTime, boolean checkPhoneState) {
        if (!MockHome.systemReady) {
            MockHome.systemReady = true;
        }
        long when = SystemClock.elapsedRealtime() + delayedTime;

        Intent showLockscreenIntent = new Intent(this, LockscreenActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("seq", alarmSeq)
                .putExtra("delayed", true)
                .putExtra("checkPhoneRunning", checkPhoneState);
        alarmIntent = PendingIntent.getActivity(this, 0, showLockscreenIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        // From KitKat on, set may be batched and deferred by the system, so setExact is used to
        // keep the requested delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, when, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, when, alarmIntent);
        }

        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.Core", "Setting alarm to show lockscreen " + delayedTime + "ms later");
        }
    }
        
    /**
     * Shows the lockscreen delayMs from now through the alarm. The phone app is checked again when
     * the alarm fires, since a call may have come in meanwhile.
     */
    static void scheduleLockAfterDelay(CoreService service, int delayMs) {
        service.scheduleLockscreenAlarm(delayMs, true);
    }

    /**
     * The phone app is on top while the phone state says idle, so the lockscreen is not shown now:
     * it is shown at once when a home screen is on top after all, otherwise checked again later.
     */
    static void handleHomeOnTop(CoreService service) {
        // Otherwise scheduleCheck posts handler message 327681 10 s later.
        if (isHomeOnTop()) {
            LockscreenActivity.startWithReason(service, "home on top");
        } else {
            scheduleCheck();
        }
    }

    /**
     * Set by the lock scene once the password was entered right.
     */
    public static void setPasswordChecked(boolean checked) {
        passwordChecked = checked;
    }

    public static void startServiceIfNeeded(Context context) {
        // Acts only when no instance runs and the app is enabled. In that case the scene database
        // update runs whether or not the start was skipped because the updater reports exited.
        boolean needed = isStopped() && FlockerPreferences.isFlockerEnabled();
        if (needed) {
            SceneDatabaseUpdater updater = new SceneDatabaseUpdater(context);
            if (!updater.isExited()) {
                startWithReason(context, context.getClass().getSimpleName());
            }
            updater.update();
        }
    }

    public static void startWithReason(final Context context, final String reason) {
        startCoreServiceWithReason(context, reason);
    }

    public static final void setSuspended(boolean suspended) {
        lockscreenSuspended = suspended;
    }
    /**
     * Updates the static flag even with no running service; the broadcast and overlay changes need
     * an instance. The mode parameter shadows the field. Example: active with mode 3 or 4 hides
     * the overlay, any other mode shows it, and inactive always hides it.
     */
    public static void updateLockscreenState(boolean active, final int mode) {
        lockscreenOn = active;
        if (instance != null) {
            Intent intent = new Intent("com.telmerex.flocker.home.UPDATE_LOCKSCREEN_STATE");
            intent.putExtra("com.telmerex.flocker.home.EXTRA_LOCKSCREEN_ON", lockscreenOn);
            intent.putExtra("com.telmerex.flocker.home.EXTRA_PACKAGE_NAME", instance.getPackageName());
            // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in packages that were never started or
            // were force-stopped get the broadcast too.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            instance.sendBroadcast(intent);
        }
        if (instance != null) {
            if (lockscreenOn) {
                if (3 != mode && 4 != mode) {
                    instance.lockHelper.show();
                } else {
                    instance.lockHelper.hide();
                }
                if (instance.lockHelper.isSoftKeysPresent()) {
                    instance.lockHelper.noOpD();
                }
            } else {
                instance.lockHelper.hide();
                if (instance.lockHelper.isSoftKeysPresent()) {
                    instance.lockHelper.noOpE();
                }
            }
        }
    }
    public static void startCoreService(Context context) {
        startCoreServiceWithReason(context, null);
    }

    static boolean serviceEnabled = true;
    boolean startedFlag;
    LocationHelper locationHelper;
    private final CoreServiceStub binder = new CoreServiceCallback(this);
    final RemoteCallbackList<ICoreServiceCallback> callbacks = new RemoteCallbackList<>();

    Handler handler;
    AlarmManager alarmManager;
    StatusBarOverlay lockHelper;
    KeyguardHelper keyguardHelper;

    private static void startCoreServiceWithReason(final Context context, final String reason) {
        Intent intent = new Intent(context, CoreService.class);
        // An empty or null reason is left out, and onStartCommand then logs null for it.
        if (!TextUtils.isEmpty(reason)) {
            intent.putExtra("reason", reason);
        }
        context.startService(intent);
    }

    /**
     * finished true clears lockscreenOn, removes notifications and hides the overlay. The value is
     * committed to lockscreen_shared_prefs, so after a process restart onStartCommand can tell
     * whether the lockscreen was still pending.
     */
    public static void setSelfFinished(boolean finished) {
        lockscreenSelfFinished = finished;
        if (multiWindowHelper != null) {
            multiWindowHelper.setLockscreenVisible(!finished);
        }
        if (DeviceFlags.isCustomRom && instance != null) {
            PieControlHelper.setLockscreenVisible(instance, !finished);
        }
        if (finished) {
            lockscreenOn = false;
            if (NotificationCenter.hasNotifications()) {
                NotificationCenter.removeNotification(null);
            }
            if (instance != null) {
                instance.lockHelper.hide();
            }
        }
        if (instance != null) {
            // commit writes synchronously, so the flag is on disk before the broadcast goes out.
            instance.getSharedPreferences("lockscreen_shared_prefs", MODE_PRIVATE).edit().putBoolean("pref_lockscreen_self_finished", finished).commit();
            Intent intent = new Intent("com.telmerex.flocker.home.UPDATE_LOCKSCREEN_STATE");
            intent.putExtra("com.telmerex.flocker.home.EXTRA_LOCKSCREEN_ON", lockscreenOn);
            intent.putExtra("com.telmerex.flocker.home.EXTRA_LOCKSCREEN_SELF_FINISHED", lockscreenSelfFinished);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            instance.sendBroadcast(intent);
        }
    }

    /**
     * Stop our lockscreen service.
     */
    public static void stopCoreService(Context context) {
        // The update dialog is dismissed even when the service is not running.
        UpdateChecker.dismissDialog(context);
        if (instance != null) {
            context.stopService(new Intent(context, CoreService.class));
        }
    }

    /**
     * Compares the top activity's package of the most recent task with the other home packages.
     * Returns false when the task list is null or empty, its top activity is null, or the
     * privilege is missing.
     */
    public static boolean isHomeOnTop() {
        try {
            ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
            // Loaded on first use and reused by later calls.
            if (homePackageNames == null) {
                homePackageNames = loadHomePackageNames();
            }
            if (am != null && homePackageNames != null) {
                // getRunningTasks(1) returns at most the most recent task, so only that task's top
                // activity is compared.
                @SuppressWarnings("deprecation")
                List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
                if (rti != null && !rti.isEmpty() && rti.get(0).topActivity != null) {
                    String currentPackage = rti.get(0).topActivity.getPackageName();
                    return homePackageNames.contains(currentPackage);
                }
            }
        } catch (SecurityException e) {  // we might not have enough privilege
        }
        return false;
    }

    public static boolean isStopped() {
        return instance == null;
    }

    public static CoreService getInstance() {
        return instance;
    }

    public static final boolean isLockscreenSuspended() {
        return lockscreenSuspended;
    }

    public static final boolean isLockscreenActive() {
        return lockscreenOn || !lockscreenSelfFinished;
    }

    public static final boolean isScreenOn() {
        // With no running instance, the screen is reported off.
        if (instance != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                PowerManager pw = (PowerManager) instance.getSystemService(Context.POWER_SERVICE);
                return pw.isScreenOn();
            } else {
                return screenOnFallback;
            }
        }
        return false;
    }

    public static final boolean isLockscreenOn() {
        return lockscreenOn;
    }

    public static final boolean isSelfFinished() {
        return lockscreenSelfFinished;
    }

    public static final int getAlarmSeq() {
        return alarmSeq;
    }

    public static void scheduleCheck() {
        if (instance != null && instance.handler != null) {
            // Removing the pending message first debounces: however many calls arrive, message
            // 327681 fires once, 10 s after the last call.
            instance.handler.removeMessages(327681);
            instance.handler.sendEmptyMessageDelayed(327681, 10000L);
        }
    }

    public static void postCheckNow() {
        if (instance != null && instance.handler != null) {
            // Drops a pending delayed 327681 and posts 327682 with no delay in its place.
            instance.handler.removeMessages(327681);
            instance.handler.sendEmptyMessageDelayed(327682, 0);
        }
    }

    /**
     * Queries activities answering MAIN with HOME under MATCH_DEFAULT_ONLY and keeps every package
     * except this app's own. A package with several home activities appears more than once, which
     * does not change contains. Any exception yields null.
     */
    static List<String> loadHomePackageNames() {
        List<String> packageNames = null;
        try {
            packageNames = new ArrayList<>();
            PackageManager pm = instance.getPackageManager();

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> resolveList =
                pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            String selfPackage = instance.getApplicationInfo().packageName;
            for (ResolveInfo res : resolveList) {
                String packageName = res.activityInfo.packageName;
                // assume any home activity other than the one provided in our lockscreen
                // is the one we're looking for
                if (selfPackage == null || !selfPackage.equals(packageName)) {
                    packageNames.add(packageName);
                }
            }
        } catch (Exception e) {
            packageNames = null;
        }
        return packageNames;
    }

    public final void requestRefresh() {
        // Replacing instead of adding coalesces bursts: three calls 100 ms apart yield a single
        // message 196615, 500 ms after the third.
        replaceMessageDelayed(196615, 500);
    }

    public final void sendMessage(int what) {
        // These helpers need handler, which exists only between onCreate and onDestroy.
        handler.sendEmptyMessage(what);
    }

    public final void sendMessage(int what, int delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final void replaceMessageDelayed(int what, int delayMillis) {
        handler.removeMessages(what);
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final void sendMessageDelayed(int what, int delayMillis, Object arg) {
        // A zero delay is sent with sendMessage rather than a delayed send.
        if (delayMillis == 0) {
            handler.sendMessage(Message.obtain(handler, what, arg));
        } else {
            handler.sendMessageDelayed(Message.obtain(handler, what, arg), delayMillis);
        }
    }

    public final void sendMessageWithObject(int what, Object obj) {
        sendMessageDelayed(what, 0, obj);
    }

    public final void requestSelfCheck() {
        // Same coalescing as requestRefresh, for message 196614.
        replaceMessageDelayed(196614, 500);
    }

    public final boolean isReady() {
        return mode == 0;
    }

    public final void cancelPendingRunnable() {
        // removeCallbacks drops the runnable only while it is still queued on handler.
        handler.removeCallbacks(pendingRunnable);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binds only for the START_CORE_SERVICE action; any other action, or none, gets null, so
        // that binding receives no interface.
        if ("com.telmerex.flocker.START_CORE_SERVICE".equals(intent.getAction())) {
            return binder;
        } else {
            return null;
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Published first, so helpers and receivers invoked during setup already see a running
        // service. lockHelper follows because updateLockscreenState and setSelfFinished use it
        // whenever instance is set.
        instance = this;
        lockHelper = new StatusBarOverlay(this);
        if (AppFeatures.debugLog) {
            Log.d("FL.Core", "CoreService initializing: " + android.os.Process.myPid() + "; multi window available? " + DeviceFlags.isSamsung + "; pie controls available? " + DeviceFlags.isCustomRom);
        }
        // try to elevate our status with a foreground notification
        if (DeviceUtils.compatibleDevice) {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            try {
                // Foreground status with notification id 2046; any failure is swallowed and the
                // service keeps running without it.
                startForeground(2046,
                        PersistenceService.createNotification(this, notificationIntent));
            } catch (Throwable t) {
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                PersistenceService.startPersistence(this, notificationIntent);
            }
        }

        alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // Each receiver registered here is unregistered again in onDestroy.
        screenOnOffReceiver.register(this);
        closeSystemDialogsReceiver.register(this);
        timeTickReceiver.register(this);
        packageReceiver.register(this);
        phoneStateReceiver.register(this);
        serviceEventReceiver.register(this);

        // Created only under this flag; onDestroy unregisters it under the same flag.
        if (AppFeatures.restrictedB) {
            extraReceiver = new CButtonStatusReceiver(this);
            extraReceiver.register(this);
        }

        keyguardSecure = KeyguardHelper.isKeyguardSecure(this);
        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.Core", "isKeyguardSecure: " + keyguardSecure);
        }
        // keyguardHelper exists only when isSupported is set; onStartCommand and onDestroy use it
        // behind the same check.
        if (AppFeatures.isSupported) {
            keyguardHelper = KeyguardHelper.getInstance(this);
        }
        // The handler must exist before the multi-window observer, prefsObserver and
        // locationHelper below, which each receive it.
        handler = new CoreHandler(this);
        if (DeviceFlags.isSamsung) {
            multiWindowHelper = new SamsungSettingsObserver(this, handler);
        }
        prefsObserver = new PrefsObserver(this, this, handler);
        // Watches the function selection and enabled preferences through their content URIs.
        prefsObserver.register(new Uri[] {
            FlockerPreferences.getUri(this, "prefs_function_select"),
            FlockerPreferences.getUri(this, "prefs_flocker_enabled"),});

    	// Companion services; the fast app service starts only when the desk sprite preference is
    	// on.
    	startService(new Intent(this, LockLifeService.class));
    	if (FlockerPreferences.isDeskspriteEnabled()) {
    	    startService(new Intent(getApplicationContext(), FastAppService.class));
    	}

        locationHelper = new LocationHelper(this, handler);

        try {
            // The call log and SMS observers are reused if already built and are registered with
            // notifyForDescendants true, so changes below either provider path are delivered too.
            // A registration failure is swallowed.
            if (callLogObserver == null) {
                callLogObserver = new LockStateObserver(this, new Handler());
            }
            getContentResolver().registerContentObserver(Uri.parse("content://call_log/calls"), true, callLogObserver);
        } catch (Exception e) {
        }
        
        try {
            if (smsObserver == null) {
                smsObserver = new CityCodeObserver(this, new Handler());
            }
            getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
        } catch (Exception e) {
        }

        if (!AppFeatures.restrictedD && !AppFeatures.restrictedB) {
        }

        // check update status at the startup
        new UpdateChecker(this, "com.brilezo.lock",
                (getClass().getName()), "http://forms.example/survey.aspx ").start();

        // The pulldown menu preference is stored as a string; values 1 and 4 save main screen
        // state as true, every other value as false.
        int whichOption = Integer.parseInt(FlockerPreferences.getPulldownMenuList(this));
        if(1 == whichOption || 4 == whichOption ){
        	GlobalParam.saveMainScreenState(getApplicationContext(), true);
         }else{
        	 GlobalParam.saveMainScreenState(getApplicationContext(), false);
    	} 
        
        // Reloads the lock view with the scene currently selected in the scene database.
        LockViewController lvc = LockViewController
      			.getInstance();
        int sceneId = SceneDatabase.getSelectedSceneId(FLockerApp.appContext);
      	lvc.reloadView(sceneId);
    }

    @Override
    public final void onDestroy() {
        if (AppFeatures.debugLog) {
            FileLogger.error("FL.Core", "########## CoreService stopping. This should normally NOT have happened!");
        }
        // Cleared first, so static helpers stop reaching this instance while teardown runs; it is
        // cleared again near the end.
        instance = null;
        if (DeviceUtils.compatibleDevice) {
            try {
                stopForeground(true);
            } catch (Throwable t) {
            }
        }

        // Mirrors onCreate, releasing observers, receivers, remote callbacks and location updates;
        // most steps are wrapped so that an exception is ignored.
        prefsObserver.unregister();
        if (multiWindowHelper != null) {
            multiWindowHelper.unregister();
            multiWindowHelper = null;
        }
        try {
            if (contentObserver != null) {
                getContentResolver().unregisterContentObserver(contentObserver);
            }
            screenOnOffReceiver.unregister(this);
            closeSystemDialogsReceiver.unregister(this);
            timeTickReceiver.unregister(this);
            packageReceiver.unregister(this);
            phoneStateReceiver.unregister(this);
            serviceEventReceiver.unregister(this);
        } catch (Exception e) {}

        if (AppFeatures.restrictedB) {
            extraReceiver.unregister(this);
        }
        try {
            // kill unregisters every remote callback, and the list accepts no new registrations
            // afterwards.
            callbacks.kill();
        } catch (Exception e) {}
        
        try {
            stopForeground(true);
            
            try {
                if (smsObserver != null) {
                    getContentResolver().unregisterContentObserver(smsObserver);
                }
            } catch (Exception e) {}
            
            smsObserver = null;
            
            try {
                if (callLogObserver != null) {
                    getContentResolver().unregisterContentObserver(callLogObserver);
                }
            } catch (Exception e) {}
            
            callLogObserver = null;

            try {
            	if(null != locationHelper)
            		locationHelper.stopLocation();
            } catch (Exception e) {
            }finally{
            	locationHelper = null;
            }
            
        } catch (Exception e) {
        }

        // The handler is released and dropped and the pending runnable is cancelled, so queued
        // work no longer reaches this instance.
        if (handler != null) {
            ((CoreHandler) handler).release();
        }
        handler = null;
        if (pendingRunnable != null) {
            pendingRunnable.cancel();
        }
        pendingRunnable = null;
        prefs = null;
        instance = null;
        if (AppFeatures.isSupported) {
            keyguardHelper.disableKeyguard(true);
            keyguardHelper.reenableKeyguard(true);
        }
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as delivered on a sticky restart, counts as not daemon.
        boolean daemon = intent != null && intent.getBooleanExtra("isDaemon", false);
        prefs = FlockerUtils.getPrefs(this);
        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.Core", "CoreService starting: " + (intent != null ? intent.getStringExtra("reason") : "null") + " isDaemon? " + daemon);
        }
        
        if (!daemon && AppFeatures.isSupported) {
            keyguardHelper.resetKeyguard();
        }

        if (firstStart) {
            firstStart = false;
            // Only on this instance's first start: if the daemon restarted the service and the
            // persisted self-finished flag is false, the lockscreen was still pending when the
            // earlier instance ended, so it is shown again. A missing flag reads as true, and then
            // nothing is shown.
            if (daemon && !getSharedPreferences("lockscreen_shared_prefs", MODE_PRIVATE)
                    .getBoolean("pref_lockscreen_self_finished", true)) {
            	LockscreenActivity.startWithReason(this, "daemon");
            }
        }

        // service should be resilient since there isn't much tasks here
        return START_STICKY;
    }
 
}
