/*
 * Reacts to package broadcasts. An added package is reported to statistics; if it is the download
 * target recorded in DownloadStats, at a version no lower than the target, the download state is
 * reset and its notification cancelled. Replacing this app's own package may reset and rebuild the
 * scene data. A removed package is reported, dropped from the FastApp table and, when it is the
 * download target, triggers removal broadcasts. Any Exception in onReceive is caught and printed,
 * so a failure skips the remaining steps for that broadcast.
 */
package com.brilezo.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.brilezo.lock.R;
import com.brilezo.lock.prefs.DownloadStats;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.brilezo.lock.stats.StatisticsReporter;
import com.brilezo.lock.sync.NotificationHelper;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.data.FastAppDao;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

/**
 * Receives package install, replace and remove broadcasts and controls locker behaviors.
 */
public class LockerRunningReceiver extends BroadcastReceiver {

    /**
     * Sends the removal action as a broadcast from FLockerApp.appContext rather than the
     * receiver's context; the log line is written only when AppFeatures.debugLog is set.
     */
    private static void sendRemoveQQMusicBroadcast() {
        if (AppFeatures.debugLog )FileLogger.error("lock", "util \u53d1\u9001\u4e86BROAD_ACTION_REMOVE_QQMUSIC");
        Intent intent = new Intent("com.brilezo.lock.qqmusic.remove");
        FLockerApp.appContext.sendBroadcast(intent);

    }

    /**
     * Chooses a branch by action; the package name is the data URI's scheme-specific part, so for
     * package:com.example.app it is com.example.app.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String action = intent.getAction();
            Bundle extras = intent.getExtras();
            // EXTRA_REPLACING marks the remove half of an app update; a missing extras bundle
            // counts as not replacing.
            boolean isReplacing = extras != null
                    && extras.getBoolean(Intent.EXTRA_REPLACING);

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) // add package
            {
                String packageName = null;
                Uri uri = intent.getData();
                packageName = uri != null ? uri.getSchemeSpecificPart() : null;
                if (packageName != null) {
                    // Every added package is counted, whether or not it is the download target.
                    StatisticsReporter.countInstallApp(packageName);
                    if ( AppFeatures.debugLog ) {
                        FileLogger.info("FL.LockerRunningReceiver", "\u6dfb\u52a0\u4e86 packageName= " + packageName);
                    }
                    DownloadStats downloadStats = new DownloadStats(context);
                    String packName = downloadStats.getTargetPackage(context);
                    if (packageName.equals(packName)) {
                        PackageInfo pkg = PackageUtils.getPackageInfo(context, packageName);
                        // A package that cannot be looked up gets versionCode 0, which only passes
                        // a target version of 0 or less.
                        int versionCode = (pkg != null) ? pkg.versionCode : 0;
                        // currentVersion should be the latest version
                        int currentVersion = Integer.parseInt(downloadStats.getTargetVersion(context));
                        if (versionCode >= currentVersion) {
                            downloadStats.setState(0);
                            downloadStats.setTime(0L);
                            try {
                                if (NotificationHelper.getManager() != null) {
                                    // Cancels the download notification by its fixed id; a failure
                                    // here is printed and does not stop the report and flush.
                                    NotificationHelper.getManager().cancel(
                                            201020129);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Reported whenever the target package is added, even when its version is
                        // below the target.
                        StatisticsReporter.reportUpdateInstalled();
                    }
                    // Persists the DownloadStats changes for any added package with a name.
                    downloadStats.flush();
                }
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                String packageName = null;
                Uri uri = intent.getData();
                packageName = uri != null ? uri.getSchemeSpecificPart() : null;

                if (AppFeatures.debugLog  && packageName != null) {
                    FileLogger.info("FL.LockerRunningReceiver", "\u8986\u76d6\u8ddf\u65b0 packageName= " + packageName
                            + " , self packageName = com.brilezo.lock");
                }
                // Only this app's own package triggers the scene data check.
                if (!TextUtils.isEmpty(packageName) && packageName.equals("com.brilezo.lock")) {
                    SceneDatabaseUpdater sceneDatabaseUpdater = new SceneDatabaseUpdater(context);

                    // When the stored version equals 10000, data and prefs are reset before update
                    // rebuilds them, in that order.
                    if (sceneDatabaseUpdater.getVersion() == 10000) {
                        sceneDatabaseUpdater.resetData();
                        sceneDatabaseUpdater.resetPrefs();

                        sceneDatabaseUpdater.update();
                    }

                    // saveVersion runs after every self-replace, whether or not the reset ran.
                    sceneDatabaseUpdater.saveVersion();
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // remove package
                String packageName = null;
                Uri uri = intent.getData();
                if (uri != null)
                    packageName = uri.getSchemeSpecificPart();

                if (packageName != null) {
                    StatisticsReporter.reportAppInfo(packageName);
                    if (AppFeatures.debugLog ) {
                        FileLogger.debug("FL.Core", "Trying to delete package " + packageName + " from the FastApp table.");
                    }
                    // FastApp rows are kept while an update is in progress and for this app's own
                    // package.
                    if (!isReplacing 
                    		&& !"com.brilezo.lock".equals(packageName) ) {
                    	FastAppDao.removeFastApp(context, packageName, null, 2);
					}
                }
                
                if ( AppFeatures.debugLog ) FileLogger.info("FL.LockerRunningReceiver", "-----\u5378\u8f7d\u4e86--" + packageName);

                DownloadStats downloadStats = new DownloadStats(context);
                String packName = downloadStats.getTargetPackage(context);
                if (packageName.equals(packName)) {
                    PackageInfo info = PackageUtils.getPackageInfo(context, packageName);
                    // No package info means the target is really gone, so both the uninstall
                    // action and the removal broadcast go out.
                    if (info == null) {
                        Intent intentService = new Intent();
                        intentService.setAction("com.brilezo.lock.qqmusic.uninstall");
                        context.sendBroadcast(intentService);
                        sendRemoveQQMusicBroadcast();
                    } else {
                        // install success,cancel notification
                        int versionCode = info.versionCode;
                        // Here the target is still installed, as during an update; its version is
                        // compared with the value stored under the key named by
                        // R.string.qqvesioncode, parsed by PackageUtils.parseInt.
                        int currentVersion = PackageUtils.parseInt(downloadStats.getValue(context
                                .getResources().getString(R.string.qqvesioncode)));
                        if (versionCode >= currentVersion) {
                            downloadStats.setState(0);
                            downloadStats.setTime(0L);
                            try {
                                if (NotificationHelper.getManager() != null) {
                                    NotificationHelper.getManager().cancel(
                                            201020129);
                                }
                            } catch (Exception e) {
                            }
                        }
                        // The removal broadcast is sent whatever the version comparison gives.
                        sendRemoveQQMusicBroadcast();

                    }
                }
                // Flush is reached for removed packages unless an earlier step threw.
                downloadStats.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
