package com.telmerex.lib.device2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import com.telmerex.lib.LibConfig;

import java.lang.reflect.Method;

/**
 * Toggles the home key test mode on YuLong phones through the "uitechnoService" binder and keeps
 * the YuLong watch service informed with periodic heartbeats.
 */
public final class YuLongHomeKeyHelper {
    private static final String TAG = LibConfig.logTagPrefix + "YuLongHomeKeyHelper";

    /**
     * Every broadcasting method needs this to be non-null.
     */
    private static Context context;
    private static final Object lock = new Object();
    /**
     * Handler() binds to the looper of the thread that first loads this class, so that thread must
     * have a looper.
     */
    private static Handler handler = new HomeKeyHandler();

    public static void clearContext() {
        context = null;
    }

    /**
     * Only the first context is kept. Call clearContext() before setting a different one.
     */
    public static void setContext(Context c) {
        synchronized (lock) {
            if (context == null) {
                context = c;
            }
        }
    }

    /**
     * The watch service broadcast is sent even if the binder call failed.
     */
    private static void toggleHomeKeyTest(boolean enable) {
        if (LibConfig.tracing) {
            Log.d(TAG, "Toggling home key test to " + enable);
        }

        Parcel data = null, reply = null;
        try {
            Class<?> smClass = Class.forName("android.os.ServiceManager");
            Method getStringService = smClass.getDeclaredMethod("getService", String.class);
            IBinder binder = (IBinder) getStringService.invoke(null, "uitechnoService");
            data = Parcel.obtain();
            reply = Parcel.obtain();
            data.writeString("yulong.homekey.test.enable");
            data.writeString(enable ? "1" : "0");
            binder.transact(2, data, reply, 0);
            if (LibConfig.tracing) {
                Log.d(TAG, "Toggle home key test result: " + reply);
            }
        } catch (Throwable e) {
            Log.w(TAG, "Failed to toggle home key test to " + enable, e);
        } finally {
            if (data != null) {
                data.recycle();
            }
            if (reply != null) {
                reply.recycle();
            }
        }

        if (enable) {
            if (LibConfig.tracing) {
                Log.d(TAG, "Starting YuLong watch service...");
            }

            Intent startIntent = new Intent().setAction("com.yulong.action.YLUIWatchService")
            .putExtra("event", 4).putExtra("type", 0).putExtra("packageName", LibConfig.appName)
            .putExtra("className", "com.telmerex.flocker.lockscreen.LockscreenActivity");
            context.sendBroadcast(startIntent);

            sendHeartbeat();
        } else {
            if (LibConfig.tracing) {
                Log.d(TAG, "Stopping YuLong watch service...");
            }

            // Drop any pending heartbeat so none follows the stop event.
            handler.removeMessages(0);
            Intent stopIntent = new Intent().setAction("com.yulong.action.YLUIWatchService")
            .putExtra("event", 3).putExtra("type", 0).putExtra("packageName", LibConfig.appName)
            .putExtra("className", "com.telmerex.flocker.lockscreen.LockscreenActivity");
            context.sendBroadcast(stopIntent);
        }
    }

    /**
     * Turns the home key test on, starts the watch service heartbeat and hides the C button.
     */
    public static void enable() {
        toggleHomeKeyTest(true);
        hideCButton();
    }

    /**
     * Turns the home key test off, stops the watch service and shows the C button again.
     */
    public static void disable() {
        toggleHomeKeyTest(false);
        context.sendBroadcast(new Intent("yulong.intent.action.cbutton.status")
        .putExtra("isShowCButton", 1)
        .putExtra("run", true));
    }

    /**
     * Sends one heartbeat and schedules the next one. The broadcast announces 32000 and the next
     * send comes after 30000, leaving a 2 second margin.
     */
    static void sendHeartbeat() {
        if (LibConfig.tracing) {
            Log.d(TAG, "Sending heartbeat to YuLong watch service...");
        }

        // Keeps at most one pending heartbeat however often this is called.
        handler.removeMessages(0);
        Intent heartbeatIntent = new Intent().setAction("com.yulong.action.YLUIWatchService")
        .putExtra("event", 2).putExtra("type", 0).putExtra("time", 32000)
        .putExtra("packageName", LibConfig.appName)
        .putExtra("className", "com.telmerex.flocker.lockscreen.LockscreenActivity");
        context.sendBroadcast(heartbeatIntent);

        handler.sendEmptyMessageDelayed(0, 30000L);
    }

    public static void hideCButton() {
        context.sendBroadcast(new Intent("yulong.intent.action.cbutton.status")
        .putExtra("isShowCButton", 0)
        .putExtra("run", false));
    }
}
