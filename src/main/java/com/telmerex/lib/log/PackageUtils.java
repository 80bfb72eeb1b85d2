package com.telmerex.lib.log;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.brilezo.lock.device.TextCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Static helpers used all over the app: random numbers, number parsing, installed packages and
 * their labels and icons, intents, screen size and a few device settings.
 */
public final class PackageUtils {

    private static final String TAG = "QLib.PackageUtils";

    private static final Random RANDOM = new Random();

    /** Settings.Secure key of the system keyguard switch. */
    private static final String LOCKSCREEN_DISABLED = "lockscreen.disabled";

    private PackageUtils() {
    }

    // ---------------------------------------------------------------- random numbers

    /** @return a random int in [0, n) */
    public static int randomInt(int n) {
        return RANDOM.nextInt(n);
    }

    /** @return a random int in [min, max] */
    public static int randomInt(int min, int max) {
        return randomBetween(min, max);
    }







    /** @return a random int in [min, max]; min when max is not above min */
    public static int randomBetween(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + RANDOM.nextInt(max - min + 1);
    }

    // ---------------------------------------------------------------- parsing

    /** @return the int in s, or 0 when s is not a number */
    public static int toInt(String s) {
        return toInt(s, 0);
    }

    /** @return the int in s, or def when s is not a number */
    public static int toInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int parseInt(String s) {
        return toInt(s, 0);
    }

    public static int parseInt(String s, int def) {
        return toInt(s, def);
    }





    /** @return the long in s, or 0 when s is not a number */
    public static long parseLong(String s) {
        if (s == null) {
            return 0L;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** @return the number written in s, leading zeros dropped; 0 when s is not a number */
    public static int toNumber(String s) {
        return toInt(s, 0);
    }

    /** @return the channel id written in s (digits, leading zeros allowed); 0 when not a number */
    public static int getChannelId(String s) {
        return toInt(s, 0);
    }

    /** @return the channel code kept in a list preference value; 0 when none is set */
    public static int parseChannelCode(String value) {
        return toInt(value, 0);
    }

    /**
     * @return the version number in a text like "14" or "1.4" (dots are dropped); 0 when there
     *         is none
     */
    public static int parseVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return 0;
        }
        return toInt(version.replace(".", ""), 0);
    }

    /**
     * @return the version code written in a version name such as "3.2.1" (321)
     * @throws NumberFormatException when the name is not made of numbers and dots
     */
    public static int parseVersionCode(String versionName) {
        return Integer.parseInt(versionName.trim().replace(".", ""));
    }

    /** @return the file name without its extension and folder */
    public static String baseName(String name) {
        if (name == null) {
            return null;
        }
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** @return text encoded with key (see TextCodec) */
    public static String encode(String text, String key) {
        return TextCodec.encode(text, key, key);
    }

    /** @return the MD5 digest of s as lower-case hex */
    public static String digest(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            FileLogger.error(TAG, "digest failed", e);
            return s;
        }
    }

    /** @return the name of a MotionEvent action, for logs */
    public static String actionToString(int action) {
        return MotionEvent.actionToString(action);
    }

    // ---------------------------------------------------------------- packages

    /** @return the installed package's info, or null when it is not installed */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }


    public static boolean isInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }



    /** @return whether the package is installed and enabled */
    public static boolean checkPackage(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /** @return whether the package is installed on external storage */
    public static boolean isInstalledOnSd(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static List<ApplicationInfo> getInstalledApplications(Context context) {
        return context.getPackageManager().getInstalledApplications(0);
    }

    /** @return the activities shown in the launcher */
    public static List<ResolveInfo> getLauncherActivities(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /** @return the launcher activities of the system's own apps */
    public static List<ResolveInfo> getDefaultActivities(Context context) {
        List<ResolveInfo> result = new ArrayList<ResolveInfo>();
        for (ResolveInfo info : getLauncherActivities(context)) {
            if (info.activityInfo != null && isSystemApp(info.activityInfo.applicationInfo)) {
                result.add(info);
            }
        }
        return result;
    }

    /** @return the version code of this app */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    /**
     * @param fromName true to read the number written in the version name, false for the version code
     * @return this app's version as a number
     */
    public static int getKernelVersion(Context context, boolean fromName) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        if (info == null) {
            return 0;
        }
        return fromName ? parseVersion(info.versionName) : info.versionCode;
    }

    /** Opens the system installer on the apk file. */
    public static void installApk(Context context, File file) {
        installPackage(context, Uri.fromFile(file));
    }

    /** Opens the system installer on the package at uri. */
    public static void installPackage(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Turns a component on or off, leaving the app running. */
    public static void setComponentEnabled(PackageManager pm, ComponentName cn, boolean enabled) {
        pm.setComponentEnabledSetting(cn, enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /** Turns on a component of this app, given its class name. */
    public static void enableComponent(Context context, String className) {
        setComponentEnabled(context.getPackageManager(), new ComponentName(context, className), true);
    }

    /** @return the name of this process */
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buf = new byte[256];
            int len = in.read(buf);
            int end = 0;
            while (end < len && buf[end] != 0) {
                end++;
            }
            return new String(buf, 0, end, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    // ---------------------------------------------------------------- labels and icons

    public static String getAppLabel(Context context, ResolveInfo info) {
        return String.valueOf(info.loadLabel(context.getPackageManager()));
    }

    public static String getAppLabel(Context context, PackageInfo info) {
        return String.valueOf(info.applicationInfo.loadLabel(context.getPackageManager()));
    }

    /**
     * @param className an activity of the package, or null for the application's own label
     * @return the label, or null when the package or activity is not installed
     */
    public static String getAppLabel(Context context, String packageName, String className) {
        PackageManager pm = context.getPackageManager();
        try {
            if (!TextUtils.isEmpty(className)) {
                return String.valueOf(pm.getActivityInfo(new ComponentName(packageName, className), 0).loadLabel(pm));
            }
            return String.valueOf(pm.getApplicationInfo(packageName, 0).loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** @return the label of this app */
    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** @return the label of the component's activity, or null when it is not installed */
    public static String getAppName(Context context, ComponentName component) {
        if (component == null) {
            return null;
        }
        return getAppLabel(context, component.getPackageName(), component.getClassName());
    }

    /** @return the label of the component's activity, or null when it is not installed */
    public static String getActivityLabel(PackageManager pm, ComponentName component) {
        try {
            return String.valueOf(pm.getActivityInfo(component, 0).loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Drawable getAppIcon(Context context, ResolveInfo info) {
        return info.loadIcon(context.getPackageManager());
    }

    /**
     * @param className an activity of the package, or null for the application's own icon
     * @return the icon, or null when the package or activity is not installed
     */
    public static Drawable getAppIcon(Context context, String packageName, String className) {
        PackageManager pm = context.getPackageManager();
        try {
            if (!TextUtils.isEmpty(className)) {
                return pm.getActivityIcon(new ComponentName(packageName, className));
            }
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }



    // ---------------------------------------------------------------- intents

    /** @return an intent that shows the home screen */
    public static Intent createHomeIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        return intent;
    }


    /** @return an intent that starts the given activity in a new task */
    public static Intent createLaunchIntent(String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(packageName, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** @return the system's "choose an app" activity */
    public static ComponentName getResolverActivityComponent() {
        return new ComponentName("android", "com.android.internal.app.ResolverActivity");
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && !list.isEmpty();
    }

    /** Opens url in a browser; failures are logged. */
    public static void openUrl(Context context, String url) {
        try {
            launch(context, url);
        } catch (Exception e) {
            FileLogger.error(TAG, "openUrl " + url, e);
        }
    }

    /** Opens url in a browser (or the app that handles it). */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /** Opens the system's details screen of the package. */
    public static void openAppDetails(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /** Opens the system settings screen of the given action. */
    public static void openSettings(Context context, String action) {
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            FileLogger.error(TAG, "openSettings " + action, e);
        }
    }

    // ---------------------------------------------------------------- device and settings

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getScreenHeight(context, false);
    }

    /**
     * @param real true for the whole display, with the system bars; false for the part that
     *        apps get
     */
    public static int getScreenHeight(Context context, boolean real) {
        if (real) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(dm);
            return dm.heightPixels;
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** @return an id of this device, made from its build; never null */
    public static String getDeviceId() {
        String s = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(s.getBytes()).toString();
    }

    /** @return a number standing for this device model */
    public static int getDeviceCode(Context context) {
        return Math.abs((Build.MANUFACTURER + '_' + Build.MODEL).hashCode());
    }

    /** @return the system property's value, "" when it is not set */
    public static String getProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Throwable t) {
            return "";
        }
    }

    /** Vibrates shortly. */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(50);
        }
    }

    public static boolean isAutoBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public static void setAutoBrightness(Context context, boolean auto) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                auto ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /** @return the screen brightness, 0 to 255 */
    public static int getBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 127);
    }

    public static void setBrightness(Context context, int brightness) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    /** @return whether the system keyguard is switched off */
    public static boolean isKeyguardDisabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), LOCKSCREEN_DISABLED, 0) == 1;
    }

    /** Switches the system keyguard off or on; refused silently where the app may not write it. */
    public static void setKeyguardDisabled(Context context, boolean disabled) {
        ContentResolver cr = context.getContentResolver();
        try {
            Settings.Secure.putInt(cr, LOCKSCREEN_DISABLED, disabled ? 1 : 0);
        } catch (SecurityException e) {
            FileLogger.error(TAG, "setKeyguardDisabled " + disabled, e);
        }
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
