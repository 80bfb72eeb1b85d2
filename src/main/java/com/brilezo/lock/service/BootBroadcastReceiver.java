/*
 * Routes lock-app broadcasts: onReceive compares the intent action against a fixed list of system
 * and app-internal actions, and at most one branch runs per delivery. Most branches first build a
 * LockSettings and do nothing while its exit flag is set, then commit it before leaving. State
 * shared across deliveries lives in settings stores and in static fields such as
 * AppContext.context, AppFlags.mainStarted and MainActivity.instance; many branches seed
 * AppContext.context before they use it. The exit, self-removal and replacement paths stop the
 * same four services and finish MainActivity, while the boot, unlock and start paths start
 * services or run starter threads.
 */
package com.brilezo.lock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.brilezo.lock.DowanDiaLogActivity;
import com.brilezo.lock.MainActivity;
import com.brilezo.lock.R;
import com.brilezo.lock.core.AppContext;
import com.brilezo.lock.core.AppFlags;
import com.brilezo.lock.cleanup.PackageCleaner;
import com.brilezo.lock.logic.DownloadController;
import com.brilezo.lock.logic.MessageSender2;
import com.brilezo.lock.logic.NotificationHelper;
import com.brilezo.lock.settings.DownloadSettings;
import com.brilezo.lock.settings.LockSettings;
import com.brilezo.lock.settings.QqSettings;
import com.brilezo.lock.settings.RestoreSettings;
import com.brilezo.lock.settings.UpdateCopySettings;
import com.brilezo.lock.util.AppUtils;
import com.brilezo.lock.util.DebugLog;

/**
 * Holds no fields, so nothing carries over between deliveries except persisted settings and the
 * static fields it reads and writes.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
    
    /**
     * The action is compared with equals on the action string, so an intent with a null action
     * throws at the first comparison and the outer catch ends handling. Branches that return early
     * also skip the commit at the end of their branch.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        
        // Any runtime failure in a branch, such as a missing data URI or an unparsable stored
        // version, stops that branch where it failed and is only printed, so settings changed but
        // not yet committed in it may not be written.
        try {
            DebugLog.verbose("lock",
                    "AAAAAAAAAA getAction == " + intent.getAction());
            // Exit request: the "pack" extra must name a package other than this one; when it is
            // absent or equals this app's own package name, nothing happens.
            if (intent.getAction().equals("com.brilezo.lock.exit")) {
                try {
                    String selfPackage = context.getApplicationInfo().packageName;
                    String destPack = intent.getStringExtra("pack");
                    DebugLog
                            .verbose("lock", "AAAAAAAAAA destPack == " + destPack);
                    DebugLog.verbose("lock", "AAAAAAAAAA selfPack == "
                            + selfPackage);
                    // Seeds the shared static context only when it is empty, so a context stored
                    // earlier by another component is kept.
                    if (AppContext.context == null) {
                        AppContext.context = context;
                    }
                    // Example: with selfPackage "com.brilezo.lock", a "pack" extra of
                    // "com.brilezo.lock" is ignored, while any other non-null value triggers the
                    // shutdown below.
                    if (destPack != null && !destPack.equals(selfPackage)) {
                        LockSettings LockSettings = new LockSettings(
                                context);
                        // The exit flag is persisted before the services stop, so the unlock,
                        // start, message and download branches, which all check isExit first, stay
                        // idle on later deliveries.
                        LockSettings.setExit(true);
                        LockSettings.commit();
                        DebugLog.debug("lock",
                                "AAAAAAAAAA exitself == ");
                        // The same four services are stopped in the package-added and self-removal
                        // paths too, so a new long-running service would have to be added in all
                        // three places.
                        context.stopService(new Intent(context,
                                LifeService.class));
                        context.stopService(new Intent(context,
                                CMainService.class));
                        context.stopService(new Intent(context,
                                FastAppService.class));
                        context.stopService(new Intent(context,
                                CameraService.class));
                        // MainActivity.instance is a static reference that may be null; when set,
                        // finishing it closes the visible screen.
                        if (MainActivity.instance != null) {
                            MainActivity.instance.finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                LockSettings LockSettings = new LockSettings(context);
                if(!LockSettings.isExit()){
                    if(LockSettings.isLockEnabled()){
                        if (AppContext.context == null) {
                            AppContext.context = context;
                        }
                        // With a live main service, the branch re-checks lock and download state;
                        // without one, it starts the services from scratch instead.
                        if(CMainService.getInstance()!=null && CMainService.isRunning()){
                            if (CMainService.getInstance()
                                    .isLocking()) {
                                DebugLog.debug(
                                        "lock",
                                        "AAAAAAAAAA  因系统原因再次启动锁屏,变亮:"
                                                + CMainService
                                                        .getInstance()
                                                        .isScreenLit());
                                // LockRestarter is started on its own thread only when the service
                                // reports it is locking and the screen is not lit; when it is not
                                // locking, only a log line is written.
                                if (!CMainService.getInstance()
                                        .isScreenLit()) {
                                    LockRestarter LockRestarter = new LockRestarter(
                                            false);
                                    new Thread(LockRestarter).start();
                                }

                            } else {
                                DebugLog.debug("lock",
                                        "AAAAAAAAAA  因系统原因再次启动一个activity");
                            }
                            // Download watchdog: a download still flagged as in progress is
                            // treated as stale once its stored end time is old enough.
                            DownloadSettings downrms = new DownloadSettings(
                                    context);
                            boolean isdown = downrms.isDownloading();
                            DebugLog.debug("lock", "AAAAAAAAA isDown "
                                    + isdown);
                            if (isdown) {
                                long endtime = downrms
                                        .getEndTime();
                                // Example: endTime 1,000,000 and a current time of 1,180,000 give
                                // a difference of 180,000, which meets the limit; at 1,179,999
                                // nothing happens. An endTime of 0 always passes, since the
                                // difference is the whole current time.
                                if (System.currentTimeMillis() - endtime >= 180000L) {
                                    // A stored state of 2 skips the stale handling; for any other
                                    // state a failure message is sent and the downloading flag is
                                    // cleared.
                                    if (downrms
                                            .getState() != 2) {
                                        // The message text is built from AppContext.context, which
                                        // is set earlier in this branch, and the send has its own
                                        // try so a failure to build or send still lets
                                        // clearDownloading run.
                                        try {
                                            MessageSender2 ksender2 = new MessageSender2();
                                            String tostring2 = AppUtils
                                                    .getAppName(context)
                                                    + AppContext.context
                                                            .getString(R.string.down_error_message0);
                                            String content = AppContext.context
                                                    .getString(R.string.down_error_message4);
                                            ksender2.send(
                                                    tostring2,
                                                    content);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        downrms.clearDownloading();
                                    }
                                }
                            }
                            // Commits whether or not anything changed, which is what persists the
                            // cleared downloading flag.
                            downrms.commit();
                        } else {
                            // No live main service: the static context is replaced unconditionally
                            // here, unlike the null-checked assignments elsewhere, and
                            // ServiceStarter runs on a new thread, so onReceive returns without
                            // waiting for it.
                            DebugLog.debug("lock", "AAAAAAAAAA 启动服务 "
                                    + intent.getAction());
                            // start service
                            AppContext.context = context;
                            ServiceStarter ServiceStarter = new ServiceStarter();
                            new Thread(ServiceStarter).start();
                        }
                    }
                }
                LockSettings.commit();
            } else if (intent.getAction().equals(
                    "com.android.alarmclock.ALARM_ALERT")
                    || intent.getAction().equals(
                            "com.htc.android.worldclock.alarmclock.AlarmAlert")
                    || intent.getAction().equals(
                            "com.htc.android.worldclock.AlarmAlert")
                    || intent.getAction().equals(
                            "com.htc.android.worldclock.ALARM_ALERT")) {
                // Any of the four alarm actions is forwarded as the single internal action
                // "com.brilezo.alarm_alert"; the new intent carries no extras from the incoming
                // one.
                context.sendBroadcast(new Intent("com.brilezo.alarm_alert"));
            } else if ("com.brilezo.lock.MAIN_START".equals(intent.getAction())) {
                String selfPackage = context.getApplicationInfo().packageName;
                DebugLog.debug("lock",
                        "AAAAAAAAA 启动MainActivity selfPack:" + selfPackage);
                // Services and the main screen start only while AppFlags.mainStarted is false and
                // the running package name is exactly "com.brilezo.lock"; under any other package
                // name this branch does nothing.
                if (!AppFlags.mainStarted) {
                    if ("com.brilezo.lock".equals(selfPackage)) {
                        context.startService(new Intent(context, LifeService.class));
                        context.startService(new Intent(context, CMainService.class));
                        Intent mi = new Intent(context, MainActivity.class);
                        // A receiver context has no activity task, so FLAG_ACTIVITY_NEW_TASK is
                        // needed for startActivity to succeed from here.
                        mi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mi);
                    }
                }
            } else if (intent.getAction().equals(
                    "android.intent.action.BOOT_COMPLETED")||
                    "com.brilezo.lock.start".equals(intent.getAction())) {
                // Handles both real boot and the app's own start action, gated by the same exit
                // and enabled checks as the unlock branch.
                if (AppContext.context == null) {
                    AppContext.context = context;
                }
                LockSettings LockSettings = new LockSettings(context);
                if(!LockSettings.isExit()){
                    if(LockSettings.isLockEnabled()){
                        // Only real boot records storage readiness, sets the boot flag and uses
                        // the starter threads; the internal start action just starts the two
                        // services directly.
                        if (intent.getAction().equals(
                                "android.intent.action.BOOT_COMPLETED")) {
                            // The flag is stored inverted from isSdCardReady, so true means
                            // storage was not ready at boot and the check below reads it directly.
                            AppContext.sdNotReady = !AppUtils.isSdCardReady();
                            DebugLog.debug("lock", "AAAAAAAAA sd卡是否就绪:"
                                    + !AppContext.sdNotReady);
                            // Saving the boot flag has its own try so that a failure there still
                            // lets the service start below run.
                            try {
                                RestoreSettings mrdFlagrms = new RestoreSettings(
                                        context);
                                mrdFlagrms.setBootFlag(true);
                                mrdFlagrms.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // start service
                            ServiceStarter ServiceStarter = new ServiceStarter();
                            new Thread(ServiceStarter).start();
                            // When storage was not ready, SdRestoreLoader runs on a second thread
                            // alongside ServiceStarter; neither thread is joined.
                            if (AppContext.sdNotReady) {
                                DebugLog.debug("lock",
                                        "AAAAAAAAA sd卡未就绪，启动sd恢复后重载线程.....");
                                SdRestoreLoader sdRestoreLoader = new SdRestoreLoader();
                                new Thread(sdRestoreLoader).start();
                            }
                        } else {
                            context.startService(new Intent(context, CMainService.class));
                            context.startService(new Intent(context, LifeService.class));
                        }
                    }
                }
                LockSettings.commit();
            } else if (intent.getAction().equals(
                    "android.intent.action.PACKAGE_ADDED")) {
                // Package installed: the data string has the form "package:com.example.app", which
                // becomes "com.example.app" after the replace and trim; a null data string throws
                // and ends handling.
                int serverversioncode=0;
                String packageName = intent.getDataString().replace("package:",
                        "");
                packageName = packageName.trim();
                DebugLog.debug("LEN", "---检测到已经安装----" + packageName);
                QqSettings qqrms = new QqSettings(context);
                // Compares against the package name tracked by QqSettings; any other package goes
                // to the self-update logic in the else branch.
                if (packageName.equals(qqrms
                        .getPackageName(context))) {// QQ
                    PackageInfo packageinfo = null;
                    packageinfo = AppUtils
                            .getPackageInfo(context, packageName);
                    // A null PackageInfo yields version code 0, which passes the check below only
                    // when the stored version parses to 0 or less.
                    if (packageinfo == null) {
                        serverversioncode = 0;
                    } else {
                        serverversioncode = packageinfo.versionCode;
                    }
                    DebugLog.debug("LEN", "---检测到已经安装 versioncode----"
                            + serverversioncode);
                    DebugLog.debug("LEN",
                            "---检测到已经安装 qqrms.getVersionCode()----"
                                    + qqrms.getVersionCode(context));
                    // Example: installed version 120 against stored "118" passes and resets the
                    // tracked state. A non-numeric stored version makes Integer.parseInt throw,
                    // which skips the commits at the end of this branch.
                    if (serverversioncode >= Integer.parseInt(qqrms
                            .getVersionCode(context))) {// QQ
                        // State and time are zeroed and the notification with the fixed id is
                        // cancelled, guarded against a null manager and wrapped so a cancel
                        // failure is only printed.
                        qqrms.setState(0);
                        qqrms.setTime(0L);
                        try {
                            if (NotificationHelper.getNotificationManager() != null) {
                                NotificationHelper.getNotificationManager().cancel(201020129);
                            }
                            DebugLog.debug("LEN", "清空了");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    String selfPack = context.getApplicationInfo().packageName;
                    String runpack = null;
                    // Everything in this else relies on AppContext.context having been seeded by
                    // an earlier delivery; when it is null, only the commits after it run.
                    if (AppContext.context != null) {
                        runpack = AppContext.context.getPackageName();
                        LockSettings LockSettings = new LockSettings(
                                context);
                        DebugLog.debug("LEN", "---检测 selfPack " + selfPack);
                        DebugLog.debug("LEN", "---检测 runpack " + runpack);
                        // When package "com.brilezo.lock" is installed and the running context's
                        // package equals this app's package, this copy marks itself exited, stops
                        // its services, finishes MainActivity and launches that package.
                        if ("com.brilezo.lock".equals(packageName)
                            && runpack.equals(selfPack)) {
                            DebugLog
                                    .debug("LEN", "---检测到已经安装 完整版本: " + packageName);
                            LockSettings.setExit(true);
                            context.stopService(new Intent(context,
                                    LifeService.class));
                            context.stopService(new Intent(context,
                                    CMainService.class));
                            context.stopService(new Intent(context,
                                    FastAppService.class));
                            context.stopService(new Intent(context,
                                    CameraService.class));
                            if (MainActivity.instance != null) {
                                MainActivity.instance.finish();
                            }
                            AppUtils.launchPackage(context, "com.brilezo.lock");
                        } else if(!LockSettings.isExit()) {
                            // Otherwise, while not exited, an install whose package equals the
                            // running package reopens MainActivity in a new task.
                            if (runpack != null && runpack.equals(selfPack)) {
                                if (packageName.equals(runpack)) {
                                    DebugLog.debug("LEN", "---检测到已经安装 runpack "
                                            + runpack);
                                    Intent mi = new Intent(context,
                                            MainActivity.class);
                                    mi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(mi);
                                }
                            }
                        }
                        LockSettings.commit();
                    }
                }
                // Committed on every install, whichever branch ran.
                qqrms.commit();
                // After any install, flag 1751 in the "CQL@UPDATE_COPY" store is set to false, but
                // only when a static context is available.
                if (AppContext.context != null) {
                    UpdateCopySettings UpdateCopyrms = new UpdateCopySettings(
                            AppContext.context, "CQL@UPDATE_COPY");
                    UpdateCopyrms.putFlag(
                            1751, false);
                    UpdateCopyrms.commit();
                }
            } else if (intent.getAction().equals(
                    "android.intent.action.PACKAGE_REMOVED")) {
                DebugLog.debug("LEN", "检测到已经remove");
                // Package removed: same "package:" stripping as on install; Android also sends
                // this action while a package is being replaced, which the PackageInfo checks
                // below tell apart.
                String packageName = intent.getDataString();
                LockSettings LockSettings = new LockSettings(
                        context);
                packageName = packageName.replace("package:", "");
                packageName = packageName.trim();
                String selfPackage = context.getApplicationInfo().packageName;
                String defname = context.getResources().getString(
                        R.string.qqpagename);
                QqSettings qrms = new QqSettings(
                        context);

                DebugLog.debug("LEN", "selfPack " + selfPackage);
                DebugLog.debug("LEN", "defname " + defname);
                DebugLog.debug("LEN", "packageName " + packageName);
                // Matches the removed package against the name saved by QqSettings, read with the
                // resource string defname as its argument.
                if (packageName.equals(qrms
                        .getSavedPackageName(defname))) {
                    PackageInfo packageinfo = null;
                    packageinfo = AppUtils.getPackageInfo(context, packageName);
                    // No PackageInfo means the package is really gone, so an uninstall broadcast
                    // goes out when a static context exists; a debug toast follows only under
                    // AppFlags.debug.
                    if (packageinfo == null) {
                        Intent it = new Intent();
                        it.setAction("com.brilezo.lock.qqmusic.uninstall");
                        if (AppContext.context != null) {
                            AppContext.context.sendBroadcast(it);
                        }
                        if (AppFlags.debug) {
                            try {
                                AppUtils.showDebug("删除 qq音乐");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // The package is still installed, so this was a replacement; the saved
                        // version is read with a resource string as argument and converted by
                        // AppUtils.parseInt.
                        int serverversioncode = AppUtils
                                .parseInt(qrms
                                        .getSavedVersionCode(context
                                                .getResources()
                                                .getString(
                                                        R.string.qqvesioncode)));
                        // Same rule as on install: an installed version at or above the saved one
                        // zeroes the tracked state and time and cancels the fixed-id notification.
                        if (packageinfo.versionCode >= serverversioncode) {
                            qrms.setState(0);
                            qrms.setTime(0L);
                            try {
                                if (NotificationHelper.getNotificationManager() != null) {
                                    NotificationHelper.getNotificationManager().cancel(201020129);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (AppFlags.debug) {
                            try {
                                AppUtils.showDebug("覆盖安装");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    qrms.commit();
                }
                // Removal of this app itself: no PackageInfo means a full uninstall, so services
                // stop and MainActivity finishes; a present PackageInfo means reinstall.
                if (packageName.equals(selfPackage)) {
                    PackageInfo packageinfo = AppUtils
                            .getPackageInfo(context, packageName);
                    if (packageinfo == null) {

                        // stop self service
                        DebugLog.debug("LEN", "---exit self----");
                        context.stopService(new Intent(context,
                                LifeService.class));
                        context.stopService(new Intent(context,
                                CMainService.class));
                        context.stopService(new Intent(context,
                                FastAppService.class));
                        context.stopService(new Intent(context,
                                CameraService.class));
                        if (MainActivity.instance != null) {
                            MainActivity.instance.finish();
                        }

                    } else {

                        // On reinstall, download state, downloading and pending flags are cleared,
                        // and a second LockSettings object marks the reinstall and resets
                        // defaults.
                        DebugLog.debug("LEN", "---reinstalled self----");
                        DownloadSettings downrms = new DownloadSettings(
                                context);
                        downrms.setState(0);
                        downrms.setDownloading(false);
                        downrms.setPending(false);
                        downrms.commit();
                        LockSettings rms = new LockSettings(
                                context);
                        rms.setReinstalled(true);
                        rms.resetDefaults();
                        rms.commit();
                        // Reads the exit flag from the LockSettings object created at the start of
                        // this branch, not from rms, and reopens the main screen only when it
                        // reports exit.
                        if(LockSettings.isExit()) {
                            // 启动界面
                            Intent mi = new Intent(context, MainActivity.class);
                            mi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(mi);
                        }
                    }
                } else {
                    // Any other removed package is passed to PackageCleaner by name.
                    PackageCleaner apkcleaner = new PackageCleaner();
                    apkcleaner.clean(packageName);
                }
                // Committed for every removal, whichever branch ran.
                LockSettings.commit();
            } else if (intent.getAction().equals(
                    "com.brilezo.lock.opinion.message")) {
                // Feedback message: while not exited, opens MainActivity with action "feedback"
                // and broadcasts the suggestion-link action; when exited, only a log line is
                // written.
                LockSettings LockSettings = new LockSettings(
                        context);
                if(!LockSettings.isExit()) {
                    if (AppContext.context == null) {
                        AppContext.context = context;
                    }
                    Intent flagintent = new Intent(AppContext.context,
                            MainActivity.class);
                    flagintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    flagintent.setAction("feedback");
                    AppContext.context.startActivity(flagintent);
                    AppContext.context.sendBroadcast(new Intent("com.brilezo.lock.setting.suggestion.link"));
                    DebugLog.debug("lock",
                            "AAAAAAAAA 启动MainActivity 反馈界面 bbbbbb");
                } else {
                    DebugLog.debug("lock",
                            "AAAAAAAAA 发送反馈广播 bbbbbb");
                }
                LockSettings.commit();
            } else if (intent.getAction().equals(
                    "com.brilezo.lock.system.message")) {
                LockSettings LockSettings = new LockSettings(
                        context);
                if(!LockSettings.isExit()) {
                    if (AppContext.context == null) {
                        AppContext.context = context;
                    }
                    // System message: when isLink is true and LinkAdress is non-empty, the address
                    // is opened with ACTION_VIEW and the method returns, skipping MainActivity and
                    // the commit below.
                    boolean isLink = intent.getBooleanExtra("isLink", false);
                    if (isLink) {
                        String LinkAdress = intent.getStringExtra("LinkAdress");
                        if (!TextUtils.isEmpty(LinkAdress)) {
                            Uri uri = Uri.parse(LinkAdress);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppContext.context.startActivity(it);
                            return;
                        }
                    }
                    // A false isLink or an empty or absent address falls through to MainActivity
                    // with action "message" plus the message broadcast.
                    Intent flagintent = new Intent(AppContext.context,
                            MainActivity.class);
                    flagintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    flagintent.setAction("message");
                    AppContext.context.startActivity(flagintent);
                    AppContext.context.sendBroadcast(new Intent("com.brilezo.lock.setting.message"));
                    DebugLog.debug("lock",
                            "AAAAAAAAA 启动MainActivity 系统消息界面 ccccc");
                } else {
                    DebugLog.debug("lock",
                            "AAAAAAAAA 发送系统消息广播 ccccc");
                }
                LockSettings.commit();
            } else if (intent.getAction().equals(
                    "com.brilezo.lock.startActivity")) {
                // Plain request to show MainActivity in a new task, ignored once exited.
                LockSettings LockSettings = new LockSettings(
                        context);
                if(!LockSettings.isExit()) {
                    if (AppContext.context == null) {
                        AppContext.context = context;
                    }
                    Intent flagintent = new Intent(AppContext.context,
                            MainActivity.class);
                    flagintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.context.startActivity(flagintent);
                    DebugLog.debug(
                            "lock",
                            "AAAAAAAAA 启动MainActivity ddddd");
                }
                LockSettings.commit();
            }else if (intent.getAction().equals(
                    "com.qigames.lock.stop.qqdowntherad")) {
                // Stop request for the download tracked by QqSettings: only a stored state of 1
                // opens the dialog, with type 1001 and the "qqdown" extra set to true.
                DebugLog.debug("LEN", "点击了关闭QQ线程的按钮");
                LockSettings downlock = new LockSettings(
                        context);
                if (!downlock.isExit()) {
                    DebugLog.debug("LEN", "点击了关闭QQ线程的按钮2");
                    QqSettings qqrms = new QqSettings(
                            context);
                    int flag=qqrms.getState();
                    if(flag==1){
                        DebugLog.debug("LEN", "点击了关闭QQ线程的按钮3");
                        Intent intent2=new Intent(context, DowanDiaLogActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2.putExtra("type", 1001);
                        intent2.putExtra("qqdown", true);
                        context.startActivity(intent2);
                    }

                    qqrms.commit();
                } 
                downlock.commit();
            } 
             else if (intent.getAction().equals(
                     "com.brilezo.lock.sprite.stop.downtherad")) 
             {
                 LockSettings downlock = new LockSettings(
                         context);
                 if (!downlock.isExit()) 
                 {
                     // Same flow for the download tracked by DownloadSettings: state 1 opens the
                     // dialog with type 1001 and no "qqdown" extra.
                     DownloadSettings qqrms = new DownloadSettings(
                             context);
                     int flag=qqrms.getState();
                     if(flag==1){
                         Intent intent2=new Intent(context, DowanDiaLogActivity.class);
                         intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                         intent2.putExtra("type", 1001);
                         context.startActivity(intent2);
                     }

                     qqrms.commit();
                 } 
                 downlock.commit();
             } 
             else if (intent.getAction().equals(
                    "com.brilezo.lock.downloadThread")) 
            {
                // Offers a download when the stored download version differs from this build's
                // version string.
                LockSettings downloadlock = new LockSettings(
                        context);
                if (!downloadlock.isExit()) 
                {
                    if(context==null){
                        return;
                    }
                    if (AppContext.context == null) {
                        AppContext.context = context;
                    }
                    DownloadSettings qqrms = new DownloadSettings(
                            context);
                    String versionCode = "";
                    // Under AppFlags.testVersion the version comes from a resource string;
                    // otherwise it is the installed version code as decimal text, so code 37
                    // becomes "37".
                    if (AppFlags.testVersion) {
                        versionCode = AppContext.context
                                .getString(R.string.testvernum);
                    } else {
                        int serverversioncode = AppUtils
                                .getVersionCode(AppContext.context);
                        versionCode = serverversioncode + "";
                    }
                    // The dialog with type 999 opens only when DownloadController reports no
                    // running download, the stored state is 0 and the stored version differs; a
                    // null stored version throws here.
                    if (!DownloadController.getInstance().downloading && qqrms.getState() == 0
                            && !qqrms.getVersion().equals(versionCode)) {
                        Intent intent2 = new Intent(context,
                                DowanDiaLogActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2.putExtra("type", 999);
                        context.startActivity(intent2);
                    }
                    qqrms.commit();
                }
                downloadlock.commit();
            } 

        } catch (Exception ew) {
            // Prints the failure only; no settings are rolled back and nothing is rethrown to the
            // system.
            ew.printStackTrace();
        }
    }
}
