package com.brilezo.lock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.settings.diydown.SceneDownloader;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.ProcessChecker;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.TextCodec;
import com.brilezo.lock.diyscence1.DiySceneDownloader;
import com.brilezo.lock.diyscence1.DiySceneIconLoader;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.brilezo.lock.prefs.WeatherPrefs;
import com.brilezo.lock.stats.StatisticsReporter;
import com.brilezo.lock.sync.UpdateDownloader;
import com.brilezo.lock.weather.CityCodeHelper;

final class LockLifeReceiver extends BroadcastReceiver {
    /**
     * outer bounds class instance
     */
    final LockLifeService service;

    LockLifeReceiver(LockLifeService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean disabled = false;
        if (AppFeatures.restrictedB) {
            disabled = intent.getAction().equals("com.coolshow.apklockscreen.disable");
        }
        try {
            if ("intent.broadcast.onelock.remove_ok".equals(intent.getAction())) {
                GlobalParam.isZoomed = false;
                return;
            } else if ("intent.broadcast.onelock.active_ok".equals(intent.getAction())) {
                GlobalParam.isZoomed = true;
                return;
            } else if (intent.getAction().equals("com.brilezo.lock.check_one_lock")) {
                GlobalParam.isZoomed = FlockerUtils.isDeviceAdminActive(service.getApplicationContext());
                return;
            }

            if (intent.getAction().equals("com.brilezo.lock.city.change")) {
                if (this.service.locationHelper != null) {
                    int woeid = intent.getIntExtra("citycode", 0);
                    if (AppFeatures.debugLog) {
                        FileLogger.debug("http", "BROAD_ACTION_CITY_CHANGE woeid:" + woeid);
                    }
                    if (woeid > 0 && woeid != CityCodeHelper.cityCode) {
                        WeatherPrefs prefs = new WeatherPrefs(context);
                        prefs.clear();
                        prefs.flush();
                        context.sendBroadcast(new Intent("com.brilezo.lock.object.livewether"));
                        context.sendBroadcast(new Intent("com.brilezo.lock.object.prewether"));
                        CityCodeHelper.cityCode = woeid;
                        CityCodeHelper.save(woeid);
                    }
                }
                return;
            }
            // exit requests, or any other request while the lock screen is disabled
            if (disabled || intent.getAction().equals("com.brilezo.lock.exit")) {
                try {
                    String selfPackName = context.getApplicationInfo().packageName;
                    String destPackName = intent.getStringExtra("pack");
                    String senderPackName = intent.getStringExtra("pack_sender");
                    if (intent.hasExtra("chnolist")) {
                        // 仅由22700处理
                        if (!"22700".equals(intent.getStringExtra("chnolist"))) {
                            return;
                        }
                    }
                    if (senderPackName == null) {
                        senderPackName = destPackName;
                    }
                    if (AppFeatures.debugLog) {
                        FileLogger.debug("lock", "AAAAAAAAAA destPack == " + senderPackName);
                        FileLogger.debug("lock", "AAAAAAAAAA selfPack == " + selfPackName);
                        FileLogger.debug("lock", "AAAAAAAAAA from     == " + intent.getStringExtra("from"));
                    }
                    if (!disabled
                            && (TextUtils.isEmpty(senderPackName) || senderPackName.equals(selfPackName))) {
                        return;
                    }
                    String destCookiePub = intent.getStringExtra("pubkey");
                    String destCookiePri = intent.getStringExtra("prikey");
                    String destCookie = intent.getStringExtra("imei");
                    String cookie = ProcessChecker.getDeviceId(context);
                    String cookieDec = null;
                    if (!disabled && !TextUtils.isEmpty(destCookie) && !TextUtils.isEmpty(destCookiePub)
                            && !TextUtils.isEmpty(destCookiePri)) {
                        cookieDec = TextCodec.decode(destCookie, "UTF-8", destCookiePub, destCookiePri);
                    }
                    if (!disabled && !selfPackName.startsWith("com.brilezo.lock")
                            && (cookieDec == null || !cookieDec.equals(cookie))) {
                        return;
                    }
                    SceneDatabaseUpdater updater = new SceneDatabaseUpdater(context);
                    updater.setExited(true);
                    updater.flush();
                    if (AppFeatures.debugLog) {
                        FileLogger.info("lock", "AAAAAAAAAA exit self's pkName: " + this.service.getPackageName());
                    }
                    if (AppFeatures.debugLog) {
                        FileLogger.info("lock", "AAAAAAAAAA try to send BROAD_ACTION_EXIT_ACTIVITY to packName: " + this.service.getPackageName());
                    }

                    Intent sendIntent = new Intent("com.brilezo.lock.exit_activity");
                    sendIntent.putExtra("pack", this.service.getPackageName());
                    sendIntent.putExtra("exitsoon", true);
                    this.service.getApplicationContext().sendBroadcast(sendIntent);
                    GlobalParam.isOffline = true;

                    if (AppFeatures.debugLog) {
                        FileLogger.info("lock", "AAAAAAAAAA disable ComponentName in packName: " + this.service.getPackageName());
                    }

                    if (AppFeatures.debugLog) {
                        FileLogger.debug("lock", "AAAAAAAAAA stop lock services in packName " + this.service.getPackageName());
                    }
                    context.stopService(new Intent(context, CameraService.class));
                    context.stopService(new Intent(context, FastAppService.class));
                    Intent exitIntent = new Intent("com.brilezo.lock.exit_service");
                    exitIntent.putExtra("pack", this.service.getPackageName());
                    exitIntent.putExtra("exit", true);
                    this.service.getApplicationContext().sendBroadcast(exitIntent);
                    SceneDownloader.getInstance().downloadScene(service, 100);
                    UpdateDownloader.release();
                    return;
                } catch (Exception e) {
                    FileLogger.error(e);
                    return;
                }
            }
            if ("com.brilezo.verdner.notify".equals(intent.getAction())) {
                service.handler.post(new NotificationRunnable(this, intent));
                return;
            } else if ("com.brilezo.lock.exit_service".equals(intent.getAction())
                    || "com.brilezo.lock.exit_lock_service".equals(intent.getAction())) {
                String selfPackName = this.service.getApplicationInfo().packageName;
                String destPackName = intent.getStringExtra("pack");
                boolean exit = intent.getBooleanExtra("exit", false);
                if (destPackName != null && destPackName.equals(selfPackName)) {
                    this.service.killed = exit;
                    this.service.stopLockAndCleanup();
                    if (this.service.handler != null) {
                        LockLifeService.scheduleTick(this.service);
                    } else {
                        this.service.stopCoreService();
                        this.service.stopSelf();
                    }
                    return;
                }
                return;
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                if (!GlobalParam.showClock) {
                    if (FlockerUtils.isLowStorage() && FastAppService.getInstance() != null) {
                        Intent fastAppIntent = new Intent(this.service.getApplicationContext(), FastAppService.class);
                        this.service.getApplicationContext().stopService(fastAppIntent);
                        this.service.pendingExit = true;
                        return;
                    } else if (this.service.pendingExit) {
                        this.service.pendingExit = false;
                        Intent fastAppIntent = new Intent(this.service.getApplicationContext(), FastAppService.class);
                        this.service.getApplicationContext().startService(fastAppIntent);
                        return;
                    }
                }
                return;
            } else if ("com.brilezo.lock.avoid_time_change".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                String startTime = bundle.getString("prefs_night_starttime");
                String endTime = bundle.getString("prefs_night_endtime");

                LockLifeService.setNightModeTimes(startTime, endTime);
                GlobalParam.isWallpaperSet = LockLifeService.isNightMode();
                return;
            } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                try {
                    Context ctx = context;
                    CoreService service = CoreService.getInstance();
                    if (service == null) {
                        SceneDatabaseUpdater updater = new SceneDatabaseUpdater(ctx);
                        if (updater.isExited()) {
                            this.service.stopLockAndCleanup();
                            this.service.stopCoreService();
                            this.service.stopSelf();
                        } else {
                            if (FlockerPreferences.isFlockerEnabled()) {
                                if (AppFeatures.debugLog)
                                    FileLogger.info("lock", "AAAAAAAAAA 在LockLifeService中启动CoreService服务..... ");
                                CoreService.startCoreService(this.service);
                            }
                        }
                        updater.flush();
                    }
                    if (this.service.handler != null && !FlockerUtils.isLowStorage()) {
                        this.service.handler.sendEmptyMessageDelayed(200, 50);
                    }
                } catch (Exception e) {
                    FileLogger.error(e);
                    e.printStackTrace();
                }
                return;
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (this.service.locationHelper != null && !FlockerUtils.isLowStorage() &&
                        AppUtils.isNetworkConnected(this.service.getApplicationContext())) {
                    WeatherPrefs prefs = new WeatherPrefs(FLockerApp.appContext);
                    if (this.service.locationHelper.getCityCode() <= 0) {
                        this.service.requestLocation();
                    } else {
                        long elapsed = System.currentTimeMillis() - prefs.getLastLocationTime();
                        if (elapsed >= 1800000) {
                            this.service.requestLocation();
                        } else {
                            LockLifeService.scheduleLocationRequest(this.service, (int) ((1800000 - elapsed) / 1000));
                        }
                    }
                    prefs.flush();
                    DiySceneIconLoader.resume();
                    DiySceneDownloader.resume();
                }
                return;
            } else if ("com.brilezo.lock.down.qq.start".equals(intent.getAction())) {
                UpdateDownloader.getInstance().startDownload();
                return;
            } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                StatisticsReporter.reportAndSyncTasks();
                return;
            }
        } catch (Exception e) {
            FileLogger.logError("Lock life service onReceive() exception:");
            FileLogger.error(e);
        }
    }
}
