/*
 * Runs as a background service that, once created, schedules one delayed message for a
 * RestartCallback bound to this service and marks itself in the static running field until
 * destroyed. The other methods read the frontmost task from ActivityManager and compare its
 * package with the lock or target package, returning false or null when the query fails.
 */
package com.brilezo.lock.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brilezo.lock.util.DebugLog;

import java.util.List;

public class ReStart extends Service {

    Handler handler = null;

    /**
     * Set true in onCreate and false in onDestroy, so other code can check whether this service
     * exists without binding to it.
     */
    public static boolean running;

    /**
     * 锁屏界面的包名
     */
    String lockPackage = "com.brilezo.lock";

    /**
     * 目标应用的包名
     */
    String targetPackage;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The callback receives this service, so the delayed message sent below can reach its
        // fields and helper methods.
        handler = new Handler(new RestartCallback(this));
        Message msg = handler.obtainMessage(500);
        // Message code 500 is delivered 400 ms after creation on the thread whose looper the
        // handler was built on, which for onCreate is the main thread.
        handler.sendMessageDelayed(msg, 400);
        ReStart.running = true;
        // Replaces the hard-coded default with the running application's actual package, which is
        // what isLockAppOnTop compares against.
        lockPackage = getApplication().getPackageName();
        DebugLog.info("lock","########## Restart oncreate.....");
    }

    @Override
    public void onDestroy() {
        handler = null;
        DebugLog.info("lock", "########## Restart onDestroy.....");
        ReStart.running = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.info("lock", "########## Restart start.....");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 判断锁屏应用是否在顶层显示
     */
    final boolean isLockAppOnTop() {
        try {
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(
                    Context.ACTIVITY_SERVICE);
            String name = lockPackage;

            if (am != null && name != null) {
                ComponentName cn;
                // Only the frontmost task is requested; an empty list, a missing top activity or a
                // SecurityException each end in false.
                List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
                if (info != null && !info.isEmpty() && info.get(0).topActivity != null) {
                    cn = info.get(0).topActivity;
                    return name.equals(cn.getPackageName());
                }
            }
        }
        catch (SecurityException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * 判断目标应用是否在顶层显示
     */
    final boolean isTargetAppOnTop() {
        try {
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(
                    Context.ACTIVITY_SERVICE);

            if (am != null && targetPackage != null) {
                ComponentName cn;
                List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
                if (info != null && !info.isEmpty() && info.get(0).topActivity != null) {
                    cn = info.get(0).topActivity;

                    String name = cn.getPackageName();

                    return targetPackage.equals(name);
                }
            }
        }
        catch (SecurityException ex) {
            ex.printStackTrace();
        }
        return false;
    }
    private List<String> packageNames = null;

    /**
     * Any failure, such as a null manager, an empty task list or a missing top activity, is caught
     * and yields null instead of throwing.
     */
    final String getTopPackageName() {
        String Packname;
        try {
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(
                    Context.ACTIVITY_SERVICE);
            Packname =
                    am.getRunningTasks(2).get(0).topActivity.getPackageName();
            DebugLog.debug("lock", "Packname:" + Packname);
        } catch (Exception e) {
            e.printStackTrace();
            Packname = null;
        }
        return Packname;
    }
}
