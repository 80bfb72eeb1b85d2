/*
 * Long-running started service that owns the lock screen's background work: onCreate creates
 * shared thread pools, registers one receiver for many broadcasts, schedules sync and statistics
 * tasks and binds CoreService, while a Handler driven by LockLifeCallback delivers the periodic
 * tick that checkOnTick handles. A static instance and static night period fields are shared with
 * other classes. isNightMode reads the period from preferences on first use, and its result at
 * creation is kept in GlobalParam.isWallpaperSet, which throttles ticks and silences push
 * notifications. Shutdown runs stopLockAndCleanup and then stopCoreService, and exitFromAfterStop
 * keeps onDestroy from repeating that cleanup.
 */
package com.brilezo.lock.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.Time;

import com.brilezo.lock.R;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.FlashController;
import com.brilezo.lock.diyscence1.DiyConfigFileImporter;
import com.brilezo.lock.location.LocationUpdater;
import com.brilezo.lock.daemon.DaemonPool;
import com.brilezo.lock.prefs.DiyPrefs;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.brilezo.lock.resource.IniScene;
import com.brilezo.lock.resource.ResTaskManager;
import com.brilezo.lock.resource.ResourceConfig;
import com.brilezo.lock.stats.StatisticsReporter;
import com.brilezo.lock.sync.ActivationManager;
import com.brilezo.lock.sync.BannerManager;
import com.brilezo.lock.sync.LauncherImageManager;
import com.brilezo.lock.sync.MessageSync;
import com.brilezo.lock.sync.QQUpdateManager;
import com.brilezo.lock.sync.ReplySync;
import com.brilezo.lock.sync.TaskScheduler;
import com.brilezo.lock.sync.UpdateVersionManager;
import com.brilezo.lock.sync.UserConfirmManager;
import com.brilezo.lock.task.ScheduledTask;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskManager;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.lockscreen.ICoreServiceCallback;
import com.telmerex.flocker.lockscreen.ICoreService;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.lib.util.AppUtils;

/**
 * Lock screen lifecycle service.
 */
public class LockLifeService extends Service {

    // ========================================================================
    // Static Fields
    // ========================================================================

    private static LockLifeService instance = null;
    /**
     * -1 marks the period as not yet loaded: isNightMode reloads all four values from preferences
     * while nightEndHour is still -1, and setNightModeTimes overwrites them from "hour,minute"
     * strings.
     */
    public static int nightStartHour = -1;
    public static int nightStartMinute = -1;
    public static int nightEndHour = -1;
    public static int nightEndMinute = -1;

    /**
     * Shared by isNightMode; onDestroy sets it to null, so isNightMode recreates it before use.
     */
    private static Time time = new Time();

    // ========================================================================
    // Instance Fields
    // ========================================================================

    Handler handler = null;
    /**
     * Time of the last full tick run; checkOnTick compares against it for the 30-minute throttle.
     */
    long lastRunTime = System.currentTimeMillis();
    /**
     * Gate for location refresh in checkOnTick, which pushes it 100 minutes into the future after
     * each refresh.
     */
    long lastCheckTime = System.currentTimeMillis();
    /**
     * Created in onCreate for binding CoreService and unbound by stopCoreService.
     */
    private ServiceConnection coreConnection = null;
    /**
     * Used by checkOnTick and requestLocation without a null check; onDestroy clears it, and a
     * call on null throws and is caught by those methods.
     */
    ICoreService locationHelper;
    ICoreServiceCallback lockscreenCallback = null;
    private BroadcastReceiver receiver = null;
    /**
     * Set once stopLockAndCleanup has run, so onDestroy skips running the stop steps a second
     * time.
     */
    private boolean exitFromAfterStop;
    /**
     * Latches true once SceneDatabaseUpdater.isExited() reports true; after that the updater is no
     * longer consulted during stop.
     */
    boolean killed;
    boolean pendingExit;

    // ========================================================================
    // Static Utility Methods
    // ========================================================================

    /**
     * Get the running instance of this service.
     */
    public static LockLifeService getInstance() {
        return instance;
    }

    /**
     * Schedule a one-shot location request task if none is pending.
     */
    static void scheduleLocationRequest(LockLifeService service, int delay) {
        // The name lookup skips scheduling when a task with this name already exists, so repeated
        // calls do not add a second one.
        if (TaskManager.getInstance().findTask("RequestLocationTask") == null) {
            Task task = new ScheduledTask("RequestLocationTask");
            // Non-repeating with a delay of delay seconds, then saved and registered with a
            // LockLifeRefreshListener bound to this service.
            task.setRepeating(false);
            task.setDelaySeconds(delay);
            task.save();
            TaskManager.getInstance().addTask(task, new LockLifeRefreshListener(service));
        }
    }

    /**
     * Show a pushed message as a notification, optionally opening a link.
     */
    static void showPushNotification(LockLifeService service, NotificationManager manager, Intent intent) {
        try {
            String content = intent.getStringExtra("content");
            long when = System.currentTimeMillis();
            int contentType = intent.getIntExtra("contentType", 0);
            String link = intent.getStringExtra("IncludeLink");
            Notification notification = new Notification(R.drawable.notification_icon, content, when);
            notification.flags = 18;
            // Sound, vibration and lights only outside the quiet night period
            if (!FlockerPreferences.isDeepNightEnabled(FLockerApp.appContext) || !GlobalParam.isWallpaperSet) {
                // Each alert is or-ed into defaults and flags so the bits set just above are kept.
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.ledARGB = Color.GREEN;
                notification.ledOnMS = 600;
                notification.ledOffMS = 1000;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }
            // Only contentType 2 with a non-empty IncludeLink opens a browser view; every other
            // push gets a PendingIntent around an empty Intent.
            if (contentType == 2 && !TextUtils.isEmpty(link)) {
                String url = !link.startsWith("http") ? "http://" + link : link;
                Intent viewIntent = new Intent();
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                viewIntent.setAction("android.intent.action.VIEW");
                viewIntent.addCategory("android.intent.category.DEFAULT");
                viewIntent.addCategory("android.intent.category.BROWSABLE");
                viewIntent.setData(Uri.parse(url));
                PendingIntent pendingIntent = PendingIntent.getActivity(service.getApplicationContext(), 2131623982,
                        viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setLatestEventInfo(service.getApplicationContext(), service.getString(R.string.app_name),
                        content, pendingIntent);
            } else {
                PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, new Intent(), 0);
                notification.setLatestEventInfo(service.getApplicationContext(), service.getString(R.string.app_name),
                        content, pendingIntent);
            }
            // The fixed id 1000001 makes each push replace the previous push notification instead
            // of adding another.
            manager.notify(1000001, notification);
        } catch (Exception e) {
            FileLogger.error(e);
        }
    }

    /**
     * Apply night mode start and end times given as "hour,minute".
     */
    static void setNightModeTimes(String start, String end) {
        // Each non-empty argument must hold "hour,minute": "22,30" sets hour 22 and minute 30,
        // while a string with no comma throws ArrayIndexOutOfBoundsException after the hour is
        // already set. An empty or null argument leaves that end unchanged.
        if (!TextUtils.isEmpty(start)) {
            String[] startParts = start.split(",");
            nightStartHour = PackageUtils.parseInt(startParts[0]);
            nightStartMinute = PackageUtils.parseInt(startParts[1]);
        }
        if (!TextUtils.isEmpty(end)) {
            String[] endParts = end.split(",");
            nightEndHour = PackageUtils.parseInt(endParts[0]);
            nightEndMinute = PackageUtils.parseInt(endParts[1]);
        }
    }

    /**
     * Check if the current time lies within the night mode period.
     */
    public static boolean isNightMode() {
        boolean nightModeActive = false;
        // onDestroy nulls the shared Time, so it is recreated here after the service has been
        // destroyed.
        if (time == null) {
            time = new Time();
        }
        time.setToNow();
        int currentHour = time.hour;
        int currentMinute = time.minute;

        // nightEndHour still -1 means nothing has set the period yet, so all four values come from
        // the stored preference strings in the same "hour,minute" form.
        if (nightEndHour == -1) {
            String[] startParts = FlockerPreferences.getNightStartTime(FLockerApp.appContext).split(",");
            nightStartHour = PackageUtils.parseInt(startParts[0]);
            nightStartMinute = PackageUtils.parseInt(startParts[1]);
            String[] endParts = FlockerPreferences.getNightEndTime(FLockerApp.appContext).split(",");
            nightEndHour = PackageUtils.parseInt(endParts[0]);
            nightEndMinute = PackageUtils.parseInt(endParts[1]);
            if (AppFeatures.debugLog) {
                FileLogger.debug("FL.Core", "Night mode: " + nightStartHour + ":" + nightStartMinute + " - " + nightEndHour + ":" + nightEndMinute);
            }
        }

        // A start hour after the end hour means the period crosses midnight, with inclusive
        // bounds. For 22:30–6:15, 23:05, 2:00 and 6:15 are inside, while 6:16 and 12:00 are
        // outside.
        if (nightStartHour > nightEndHour) {
            if ((currentHour == nightStartHour && currentMinute >= nightStartMinute)
                    || (currentHour > nightStartHour)
                    || (currentHour < nightEndHour)
                    || (currentHour == nightEndHour && currentMinute <= nightEndMinute)) {
                nightModeActive = true;
            }
        } else if (nightStartHour == nightEndHour) {
            // Here both ends lie in the same hour. For 7:10–7:50, minutes 10 through 50 of hour 7
            // are inside.
            if (nightStartMinute <= nightEndMinute) {
                if (currentHour == nightStartHour && currentMinute >= nightStartMinute
                        && currentMinute <= nightEndMinute) {
                    nightModeActive = true;
                }
            } else {
                if (currentHour != nightStartHour || currentMinute >= nightStartMinute
                        || currentMinute <= nightEndMinute) {
                    nightModeActive = true;
                }
            }
        } else {
            // Here the start hour comes before the end hour on the same day. For 1:30–5:45, 1:40
            // and 3:00 are inside, while 1:20 and 5:50 are outside.
            if (currentHour == nightStartHour && currentHour == nightEndHour) {
                if (currentMinute >= nightStartMinute && currentMinute <= nightEndMinute) {
                    nightModeActive = true;
                }
            } else if (currentHour == nightStartHour) {
                if (currentMinute >= nightStartMinute) {
                    nightModeActive = true;
                }
            } else if (currentHour == nightEndHour) {
                if (currentMinute <= nightEndMinute) {
                    nightModeActive = true;
                }
            } else if (currentHour > nightStartHour && currentHour < nightEndHour) {
                nightModeActive = true;
            }
        }

        return nightModeActive;
    }

    // ========================================================================
    // Lock Screen Management
    // ========================================================================

    /**
     * Stop lock screen display and clean up resources.
     */
    final void stopLockAndCleanup() {
        try {
            // Set first so that a later onDestroy skips calling this method and stopCoreService
            // again.
            exitFromAfterStop = true;
            stopForeground(true);
            if (AppFeatures.debugLog) {
                FileLogger.debug("lock", "########## LockLifeService onDestroy.....stop1");
            }

            // Update database if needed
            if (!killed) {
                SceneDatabaseUpdater updater = new SceneDatabaseUpdater(getApplicationContext());
                killed = updater.isExited();
                updater.flush();
            }

            // Cancel all scheduled tasks
            TaskManager.getInstance().cancelAll();

            // Clear caches
            GlobalParam.iconIndexMap = null;
            if (GlobalParam.mainPool != null) {
                GlobalParam.mainPool.shutdown();
                GlobalParam.mainPool = null;
            }
            if (GlobalParam.downloadPool != null) {
                GlobalParam.downloadPool.shutdown();
                GlobalParam.downloadPool = null;
            }
            if (GlobalParam.cachePool != null) {
                GlobalParam.cachePool.shutdown();
                GlobalParam.cachePool = null;
            }

            if (AppFeatures.debugLog) {
                FileLogger.debug("lock", "########## LockLifeService to destroy controller.");
            }

            // Finish lock view
            Intent killIntent = new Intent("com.brilezo.lock.kill_lockview");
            killIntent.putExtra("pkName", getPackageName());
            killIntent.putExtra("from", "locklife stop1");
            sendBroadcast(killIntent);

            // Unregister receiver
            try {
                if (receiver != null) {
                    unregisterReceiver(receiver);
                }
            } catch (Exception e) {
                // ignore
            }
            receiver = null;

            // Release resource manager
            ResTaskManager.getInstance().release();

        } catch (Exception e) {
            FileLogger.error(e);
        }
    }

    /**
     * Stop the CoreService.
     */
    final void stopCoreService() {
        try {
            if (AppFeatures.debugLog) {
                FileLogger.debug("lock", "LockLifeService onDestroy stop2...........");
            }

            // Release system image manager
            LauncherImageManager.reset();

            // Release banner manager
            BannerManager.release();

            // Unbind CoreService connection
            try {
                if (coreConnection != null) {
                    unbindService(coreConnection);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stop CoreService
            CoreService.stopCoreService(this);

        } catch (Exception e) {
            FileLogger.error(e);
        }
    }

    /**
     * Post the next tick message to the handler.
     */
    static void scheduleTick(LockLifeService service) {
        // Message code 1000 goes to the LockLifeCallback attached in onCreate after 200 ms; before
        // onCreate the handler is null and nothing is posted.
        if (service.handler != null) {
            service.handler.sendEmptyMessageDelayed(1000, 200L);
        }
    }

    /**
     * Periodic work; throttled to every 30 minutes during night mode.
     */
    static void checkOnTick(LockLifeService service) {
        try {
            ResTaskManager.getInstance().resumeScenes(service.getApplicationContext());
            // resumeScenes above runs on every tick. With isWallpaperSet true the rest runs at
            // most once per 30 minutes (1800000 ms): last run at 10:00, a tick at 10:20 returns
            // here and one at 10:31 proceeds. Otherwise every tick runs and records the time.
            if (GlobalParam.isWallpaperSet) {
                if (System.currentTimeMillis() - service.lastRunTime < 1800000L) {
                    return;
                }
                service.lastRunTime = System.currentTimeMillis();
            } else {
                service.lastRunTime = System.currentTimeMillis();
            }
            service.sendBroadcast(new Intent("android.intent.action.core.run"));
            TaskManager.getInstance().runDueTasks();
            // Location handling runs only while LocationUpdater.interval is positive. A different
            // positive interval from locationHelper is adopted. Otherwise a refresh happens when
            // more than 30 s have passed since lastCheckTime, which is then set 100 minutes ahead,
            // so the next refresh through this branch comes about 100.5 minutes later at the
            // earliest.
            if (LocationUpdater.interval > 0) {
                int interval = service.locationHelper.getLocationInterval();
                if (interval != LocationUpdater.interval && interval > 0) {
                    LocationUpdater.setInterval(interval);
                } else if (System.currentTimeMillis() - service.lastCheckTime > 30000L) {
                    service.lastCheckTime = System.currentTimeMillis() + 6000000L;
                    LocationUpdater.refresh();
                }
            }
            StatisticsReporter.onTick();
        } catch (Exception e) {
            FileLogger.info("Lock life service checkOnTick() exception:");
            FileLogger.error(e);
        }
    }

    /**
     * Pushes the location from AppUtils.getLocation into locationHelper; a null locationHelper or
     * any other failure is only printed.
     */
    public final void requestLocation() {
        try {
            if (AppFeatures.debugLog) {
                FileLogger.debug("http", "requestLocation in LockLifeService:");
            }
            locationHelper.setLocation(AppUtils.getLocation(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is refused by returning null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (AppFeatures.debugLog) {
            FileLogger.debug("lock", "########## LockLifeService onCreate....");
        }
        // Screen parameters are initialised here only when FLockerApp.appContext is still null.
        if (FLockerApp.appContext == null) {
            GlobalParam.initScreenParams(getApplicationContext(), true);
        }

        StatisticsReporter.reportStartup(this);
        StatisticsReporter.reportDeviceInfo();

        // A fresh SceneDatabaseUpdater is flushed during creation as well as in
        // stopLockAndCleanup.
        SceneDatabaseUpdater scenedbUpdater = new SceneDatabaseUpdater(getApplicationContext());
        FileLogger.clearTagFilter();
        scenedbUpdater.flush();

        GlobalParam.showWeather = FlockerPreferences.isPrintEnabled(this);

        // instance is published before the handler, callbacks, connection and receiver exist, so
        // getInstance callers can see a service whose fields are still null.
        instance = this;
        LockLifeCallback locktaskcallback = new LockLifeCallback(this);
        handler = new Handler(locktaskcallback);

        lockscreenCallback = new LockLifeLocationListener(this);

        coreConnection = new LockServiceConnection(this);

        receiver = new LockLifeReceiver(this);

        // The night state is sampled once here; checkOnTick and showPushNotification read this
        // value, and nothing else in this class recomputes it.
        GlobalParam.isWallpaperSet = isNightMode();
        // Any exception in this block is logged, and setup ends at the step that failed.
        try {
            if (AppFeatures.debugLog) {
                FileLogger.debug("lock", "########## LockLifeService start.....");
            }
            FlashController.checkFeatures();
            // Existing pools are reused, and new ones are created after stopLockAndCleanup has
            // nulled them.
            if (GlobalParam.mainPool == null) {
                GlobalParam.mainPool = new DaemonPool(2, 64);
            }
            if (GlobalParam.downloadPool == null) {
                GlobalParam.downloadPool = new DaemonPool(1, 6);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.brilezo.lock.city.change");
            filter.addAction("com.brilezo.lock.exit");
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction("com.brilezo.lock.exit_service");
            filter.addAction("com.brilezo.lock.exit_lock_service");
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction("com.brilezo.verdner.notify");
            filter.addAction("intent.broadcast.onelock.remove_ok");
            filter.addAction("intent.broadcast.onelock.active_ok");

            filter.addAction("com.brilezo.lock.avoid_time_change");
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.brilezo.lock.startActivity");
            filter.addAction("com.brilezo.lock.down.qq.start");
            filter.addAction("com.brilezo.lock.check_one_lock");
            filter.addAction(Intent.ACTION_SHUTDOWN);
            // The extra action is only listened for when AppFeatures.restrictedB is set, which
            // also turns off the message sync below.
            if (AppFeatures.restrictedB) {
                filter.addAction("com.coolshow.apklockscreen.disable");
            }
            registerReceiver(receiver, filter);
            UserConfirmManager.checkActiveConfirm();
            UpdateVersionManager.getInstance().scheduleUpdateCheck();
            UpdateVersionManager.getInstance().scheduleNotify();
            QQUpdateManager.getInstance().scheduleUpdateCheck();
            BannerManager.requestBoxBanner();
            ReplySync.scheduleReplyCheck();
            ReplySync.scheduleReplyNotify();
            if (!AppFeatures.restrictedB) {
                MessageSync.scheduleSystemMsg();
                MessageSync.scheduleNotifyMessage();
            }

            LocationUpdater.start();
            ActivationManager.startActivation();

            StatisticsReporter.scheduleUmengTask();
            StatisticsReporter.scheduleRunningAppTask();
            StatisticsReporter.scheduleLocationTask();

            // The explicit class name pins the binding to CoreService inside com.brilezo.lock;
            // BIND_AUTO_CREATE creates that service if it is not running, and coreConnection
            // receives the connection callbacks.
            Intent coreIntent = new Intent("com.telmerex.flocker.START_CORE_SERVICE")
                    .setClassName("com.brilezo.lock", "com.telmerex.flocker.lockscreen.CoreService");
            bindService(coreIntent, coreConnection, Context.BIND_AUTO_CREATE);

            int previousVersion = GlobalParam.lastVersion;

            Intent batteryIntent = null;
            try {
                // Registering a null receiver for the battery action returns the last sticky
                // battery broadcast without keeping a registration; if it failed, batteryIntent
                // stays null and the next line throws into the outer catch.
                batteryIntent = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            } catch (Exception e) {
                e.printStackTrace();
            }
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

            TaskScheduler.scheduleReappRequest();

            // The repeating TASK_CLEAR_LOG, first after 150 s and then every 24 hours, is added
            // only when no task of that name exists, so a restarted service does not add another.
            if (TaskManager.getInstance().findTask("TASK_CLEAR_LOG") == null) {
                Task clearLog = new ScheduledTask("TASK_CLEAR_LOG");
                clearLog.setRepeating(true);
                clearLog.setDelaySeconds(150);
                clearLog.setIntervalHours(24);
                clearLog.save();
                TaskManager.getInstance().addTask(clearLog, new LockLifeLogListener(this));
            }

            DiyPrefs p = new DiyPrefs(FLockerApp.appContext);
            // Both branches flush the prefs; DiyConfigFileImporter.start4 runs afterwards only
            // when isLockEnabled() is false.
            if (!p.isLockEnabled()) {
                p.flush();
                DiyConfigFileImporter.start4();
            } else {
                p.flush();
            }
        } catch (Exception e) {
            FileLogger.error(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (AppFeatures.debugLog) {
                FileLogger.info("lock", "########## LockLifeService onDestroy.....kill:" + killed
                        + ",exitfromafterstop:" + exitFromAfterStop);
            }
            // Statics are cleared first so getInstance returns null and isNightMode builds a new
            // Time during shutdown.
            instance = null;
            time = null;
            locationHelper = null;

            // When stopLockAndCleanup already ran, the stop steps are skipped; otherwise both run
            // here in that order.
            if (!exitFromAfterStop) {
                stopLockAndCleanup();
                stopCoreService();
            }


            super.onDestroy();

            coreConnection = null;

            lockscreenCallback = null;

            // Scene and resource caches are released after the superclass teardown, on both
            // shutdown paths.
            IniScene.clearAll();
            ResourceConfig.releaseAll();

            // Flushing statistics has its own empty catch, so a failure there is dropped silently.
            try {
                StatisticsReporter.flushEvents();
            } catch (Exception e) {
            }


        } catch (Exception e) {
        } finally {

            if (killed) {
            }
        }
    }

    @Override
    public void onLowMemory() {
        // Only logs when debugLog is set; nothing is released here.
        super.onLowMemory();
        if (AppFeatures.debugLog) {
            FileLogger.debug("lock", "---------------------------------------------");
            FileLogger.debug("lock", "| onLowMemory() in lock life service appear |");
            FileLogger.debug("lock", "| try to release the lock res...            |");
            FileLogger.debug("lock", "---------------------------------------------");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppFeatures.debugLog) {
            FileLogger.debug("lock", "########## LockLifeService onStartCommand.....startId " + startId);
        }
        // With pref_disable_tasks set, the service asks to stop but still returns the default
        // start mode from Service.
        if (FlockerPreferences.getInstance(this).getBoolean("pref_disable_tasks", false)) {
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
