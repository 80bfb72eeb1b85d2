/*
 * Runs MainActivity's startup work on a background thread. It first migrates legacy preferences
 * when an old prefs file exists without the new default one, then loads hosts, enables the
 * lockscreen receiver, records launch state and bumps the report counter. If an external package
 * named in the code is installed below version code 7, it deletes the cached installer APK and
 * launches that package's uninstall screen. Any exception ends the run with a stack trace and
 * skips the remaining steps.
 */
package com.telmerex.flocker.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.brilezo.lock.download.HostLoader;
import com.brilezo.lock.prefs.StatisticsPrefs;
import com.brilezo.lock.resource.ResTaskManager;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.log.PackageUtils;

import java.io.File;

final class InitThread extends Thread {
    final MainActivity activity;

    public InitThread(MainActivity mainActivity) {
        super();
        activity = mainActivity;
    }

    @Override
    public final void run() {
        try {
            String packageName = this.activity.getPackageName();

            // Stays 0 only when this app's versionCode is 3030 or lower; a higher code or a failed
            // lookup sets it to 1 and blocks the migration below. Example: versionCode 3031 gives
            // 1.
            int versionCodeSkipped = 0;
            try {
                PackageInfo packagefoinfo = activity.getPackageManager().getPackageInfo(packageName, 0);
                if (packagefoinfo.versionCode > 3030) {
                    versionCodeSkipped = 1;
                }
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                versionCodeSkipped = 1;
            }

            //if has old version application default path pref and has no new pref & not skip Auto Migration
            if (new File("/data/data/" + packageName + "/shared_prefs/qigm_lock@v02.xml").exists()
                    && !new File("/data/data/" + packageName + "/shared_prefs/" + packageName + "_preferences.xml").exists()
                    && versionCodeSkipped == 0) {
                MainActivity.importLegacyPreferences(activity);
            }

            HostLoader.loadHosts();
            
            // The priority drop applies only from here on; the migration and host loading above
            // run at the thread's starting priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            
            Context appContext = activity.getApplicationContext();
            PackageUtils.enableComponent(appContext, "com.telmerex.flocker.lockscreen.LockscreenReceiver");
            MainActivity.setupLaunchState();

            StatisticsPrefs statisticsPrefs = new StatisticsPrefs(this.activity.getApplicationContext());
            // Reads the stored report count and stores one more, which flush then persists; for
            // example 4 becomes 5.
            statisticsPrefs.setReportCount(1 + statisticsPrefs.getReportCount());
            statisticsPrefs.flush();

            appContext = activity.getApplicationContext();
            PackageInfo packageinfo = PackageUtils.getPackageInfo(appContext, "com.brilezo.dockonelock");
            // A null result means the package is absent and the block is skipped; versionCode 6
            // enters it, 7 does not. Deleting onelock.apk makes DownloadApkClickListener copy a
            // fresh one from assets next time.
            if (null != packageinfo && 7 > packageinfo.versionCode) {
                MainActivity.postToMainThread(activity);
                if(FlockerUtils.isStorageAvailable()) {
                    File file = FlockerUtils.getOrCreateDir("/DockLock_Full/Down/");
                    File apkFile = new File(file, "onelock.apk");
                    if(apkFile.exists())
                        apkFile.delete();
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MAIN");
                // CLEAR_TASK only takes effect together with NEW_TASK; together they open the
                // uninstall screen in a fresh task, clearing any existing one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setComponent(new ComponentName("com.brilezo.dockonelock",
                        "com.brilezo.dockonelock.UnInstallActivity"));
                activity.startActivity(intent);
            }
            ResTaskManager.getInstance().updateTaskStates();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
