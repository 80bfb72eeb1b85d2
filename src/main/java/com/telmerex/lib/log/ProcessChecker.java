package com.telmerex.lib.log;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.telmerex.lib.LibConfig;

import java.util.List;

/**
 * What runs on the device: this process's name, calls and the phone app, airplane mode, and the
 * device's telephony id.
 */
public final class ProcessChecker {
    private static final String TAG = LibConfig.logTagPrefix + "ProcessChecker";

    private ProcessChecker() {
    }

    /** @return the name of the calling process, or null when the system does not list it */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return PackageUtils.getProcessName();
    }

    /** @return the phone's device id (IMEI), or null when the app may not read it */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    private static int getCallState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? TelephonyManager.CALL_STATE_IDLE : tm.getCallState();
        } catch (SecurityException e) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    /**
     * @param state the call state looked for: 1 ringing, 2 in a call
     * @return whether a call is at least in that state (so 1 means ringing or in a call)
     */
    public static boolean isRunning(Context context, int state) {
        return getCallState(context) >= state;
    }

    /**
     * @param taskIndex which task to look at, 0 for the one in front
     * @return whether that task shows the phone (dialer or in-call) app
     */
    @SuppressWarnings("deprecation")
    public static boolean isPhoneAppOnTop(Context context, int taskIndex) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(taskIndex + 1);
        if (tasks == null || tasks.size() <= taskIndex || tasks.get(taskIndex).topActivity == null) {
            return false;
        }
        String pkg = tasks.get(taskIndex).topActivity.getPackageName();
        String dialer = null;
        try {
            TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            dialer = telecom == null ? null : telecom.getDefaultDialerPackage();
        } catch (RuntimeException e) {
            // no telecom service
        }
        return pkg.equals(dialer) || pkg.equals("com.android.phone") || pkg.contains("dialer")
                || pkg.contains("incallui") || pkg.contains("contacts");
    }

    /**
     * @return whether the system keyguard must stay as it is: while a call rings or goes on, the
     *         phone app owns the screen
     */
    public static boolean shouldKeepKeyguard(Context context) {
        return getCallState(context) != TelephonyManager.CALL_STATE_IDLE;
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** Switches airplane mode, where the system lets the app write the setting. */
    public static void setAirplaneMode(Context context, boolean on) {
        try {
            Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", on);
            context.sendBroadcast(intent);
        } catch (SecurityException e) {
            FileLogger.warn(TAG, "Airplane mode may not be set by this app", e);
        }
    }
}
