package com.telmerex.flocker.common;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.brilezo.lock.R;
import com.brilezo.lock.config.GlobalParam;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Static helpers of the app: the storage folder ("DockLock_Full" under the storage root),
 * assets, resources by name, touch geometry, the files of DIY plans and app launching.
 */
public class FlockerUtils {
    private static final String TAG = "FL.Utils";
    /** Package of the one-key lock companion app. */
    private static final String ONE_LOCK_PACKAGE = "com.brilezo.dockonelock";
    /** Battery level (percent) at or below which the low-battery protection applies. */
    private static final int LOW_BATTERY_PERCENT = 15;
    private static final Random RANDOM = new Random();

    private FlockerUtils() {
    }

    // ---- preferences, strings and resources ----

    /** The app's settings (the settings table of the provider). */
    public static SharedPreferences getPrefs(Context context) {
        return FlockerPreferences.getInstance(context);
    }

    /** The string, or "" when the resource is missing. */
    public static String getStringSafe(Context context, int resId) {
        try {
            return context.getString(resId);
        } catch (Exception e) {
            return "";
        }
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static int getStringResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }


    /** One of the default descriptions of a shared DIY scene, picked at random. */
    public static String getRandomArrayString(Context context) {
        String[] texts = context.getResources().getStringArray(R.array.brilezo_ui_diy_share_description);
        if (texts.length == 0) {
            return "";
        }
        return texts[RANDOM.nextInt(texts.length)];
    }

    /** Music widget chosen for the side bar: 0 the system player, 1 QQ Music, -1 none stored. */
    public static int getWidgetType(Context context) {
        return getPrefs(context).getInt("prefs_music_widget_type", -1);
    }

    public static void setWidgetType(Context context, int type) {
        getPrefs(context).edit().putInt("prefs_music_widget_type", type).commit();
    }

    // ---- storage ----

    /** Root of the app's folders: the app's storage path, else the external storage. */
    private static String getStorageRoot() {
        String root = GlobalParam.getStoragePath();
        if (TextUtils.isEmpty(root)) {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return root;
    }

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A path under the app's folder ("/DockLock_Full/...") is taken below the storage root;
     * any other path is taken as it is.
     */
    private static File resolve(String path) {
        if (path.startsWith("/DockLock_Full")) {
            return new File(getStorageRoot() + path);
        }
        return new File(path);
    }

    /** The folder, created with its parents when missing. */
    public static File getOrCreateDir(String path) {
        File dir = resolve(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The file when it exists, else null. */
    public static File getStorageFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = resolve(path);
        return file.exists() ? file : null;
    }

    public static File getDiyFile(String path) {
        return resolve(path);
    }

    /** Marker files of the DIY editor (help shown once) live in the data folder. */
    public static boolean diyFileExists(String name) {
        return new File(getOrCreateDir("/DockLock_Full/Data/"), name).exists();
    }

    public static boolean createDiyFile(String name) {
        try {
            return new File(getOrCreateDir("/DockLock_Full/Data/"), name).createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Where the QQ Music update is downloaded. */
    public static String getQQUpdatePath() {
        return getStorageRoot() + "/DockLock_Full/Down/QQupdate.apk";
    }

    public static long getAvailableStorageBytes() {
        try {
            StatFs stat = new StatFs(getStorageRoot());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0L;
        }
    }

    /** Low battery, not charging: downloads and sounds stop when the user asked for it. */
    public static boolean isLowStorage() {
        Context context = FlockerPreferences.currentContext();
        if (context == null) {
            return false;
        }
        Intent battery;
        try {
            battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            return false;
        }
        if (battery == null) {
            return false;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        boolean plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        if (plugged || level < 0 || scale <= 0) {
            return false;
        }
        return level * 100 / scale <= LOW_BATTERY_PERCENT;
    }

    public static void createNoMediaFile(File dir) {
        try {
            new File(dir, ".nomedia").createNewFile();
        } catch (IOException e) {
        }
    }

    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    // ---- assets ----

    public static DataInputStream openAssetStream(Context context, String path) throws IOException {
        return new DataInputStream(new BufferedInputStream(context.getAssets().open(path)));
    }

    /** The picture at an absolute file path (the share dialog passes one), else the asset at path. */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        if (path.startsWith("/")) {
            return BitmapFactory.decodeFile(path);
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** Copies one asset to a file; false when either side fails. */
    public static boolean copyAssetFile(String assetPath, String destPath, Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            File dest = new File(destPath);
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return copy(in, dest);
        } catch (IOException e) {
            Log.w(TAG, "copy asset failed: " + assetPath, e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean copyAssetToFile(String assetPath, String destPath, Context context) {
        return copyAssetFile(assetPath, resolve(destPath).getAbsolutePath(), context);
    }

    /** Copies the files of one asset folder into a folder; false at the first failure. */
    public static boolean copyAssetsDir(String assetDir, String destDir, Context context) {
        try {
            String dir = assetDir.endsWith("/") ? assetDir.substring(0, assetDir.length() - 1) : assetDir;
            String[] names = context.getAssets().list(dir);
            File dest = getOrCreateDir(destDir);
            if (names == null) {
                return true;
            }
            for (String name : names) {
                if (!copyAssetFile(dir + "/" + name, new File(dest, name).getAbsolutePath(), context)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies a file of the DIY plan folder into the scene data of the app's private files
     * (files/scene/data/), where the lock screen reads plans; same relative name.
     */
    public static boolean copyApkFile(File planDir, String relativeName) {
        Context context = FlockerPreferences.currentContext();
        if (context == null) {
            return false;
        }
        File src = new File(planDir, relativeName);
        File dest = new File(context.getFilesDir(), "scene/data/" + relativeName);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            return copy(in, dest);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    private static boolean copy(InputStream in, File dest) throws IOException {
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } finally {
            out.close();
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    // ---- pictures ----

    /** Path of a picture picked from the gallery or a file. */
    public static String getLocalImagePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] {MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    /** Decodes a picked picture down-sampled to about the given size. */
    public static Bitmap decodeDiyBitmap(Context context, Uri uri, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            closeQuietly(in);
            int sample = 1;
            while (width > 0 && height > 0
                    && (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            closeQuietly(in);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static void shareImage(Activity activity, String content, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra(Intent.EXTRA_STREAM, image);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    // ---- geometry ----

    /**
     * Maps a point into the frame of an element rotated by angle degrees and scaled by
     * (scaleX, scaleY) about (centerX, centerY).
     */
    public static PointF transformPoint(float x, float y, float centerX, float centerY, float angle,
            float scaleX, float scaleY) {
        double rad = Math.toRadians(-angle);
        float dx = x - centerX;
        float dy = y - centerY;
        float rx = (float) (dx * Math.cos(rad) - dy * Math.sin(rad));
        float ry = (float) (dx * Math.sin(rad) + dy * Math.cos(rad));
        if (scaleX != 0) {
            rx /= scaleX;
        }
        if (scaleY != 0) {
            ry /= scaleY;
        }
        return new PointF(centerX + rx, centerY + ry);
    }

    public static float vectorLength(float dx, float dy) {
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Degrees to turn the vector (x1, y1) onto (x2, y2). */
    public static float angleBetween(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2, x2) - Math.atan2(y1, x1));
    }

    public static long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // ---- DIY plan files (SharedPreferences xml) ----

    /** Reads a preferences xml file (map of string, int, long, boolean, float entries). */
    public static HashMap<String, Object> readPrefsMap(File file) {
        HashMap<String, Object> map = new LinkedHashMap<String, Object>();
        if (file == null || !file.exists()) {
            return map;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    String name = parser.getAttributeValue(null, "name");
                    String value = parser.getAttributeValue(null, "value");
                    if (name != null) {
                        try {
                            if ("string".equals(tag)) {
                                map.put(name, parser.nextText());
                            } else if ("int".equals(tag)) {
                                map.put(name, Integer.valueOf(value));
                            } else if ("long".equals(tag)) {
                                map.put(name, Long.valueOf(value));
                            } else if ("boolean".equals(tag)) {
                                map.put(name, Boolean.valueOf(value));
                            } else if ("float".equals(tag)) {
                                map.put(name, Float.valueOf(value));
                            }
                        } catch (NumberFormatException e) {
                            // A malformed number drops its own entry only; the entries after it are read.
                            Log.w(TAG, "skipped malformed entry " + name + " in " + file, e);
                        }
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.w(TAG, "read prefs xml failed: " + file, e);
        } finally {
            closeQuietly(in);
        }
        return map;
    }

    private static void writePrefsMap(File file, Map<String, Object> map) throws IOException {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String name = escape(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof String) {
                xml.append("    <string name=\"").append(name).append("\">")
                        .append(escape((String) value)).append("</string>\n");
            } else {
                String tag = value instanceof Integer ? "int" : value instanceof Long ? "long"
                        : value instanceof Boolean ? "boolean" : "float";
                xml.append("    <").append(tag).append(" name=\"").append(name)
                        .append("\" value=\"").append(value).append("\" />\n");
            }
        }
        xml.append("</map>\n");
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(xml.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The resource ids a DIY plan uses: the values of its "..._resid" entries (comma separated
     * lists) and of its unlock, time/date and text widget entries ("131073" to "131075").
     */
    public static List<String> collectFileNames(HashMap<String, Object> map) {
        List<String> names = new ArrayList<String>();
        if (map == null) {
            return names;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            if (!(entry.getValue() instanceof String)
                    || !(key.endsWith("_resid") || "131073".equals(key) || "131074".equals(key)
                            || "131075".equals(key))) {
                continue;
            }
            for (String id : ((String) entry.getValue()).split(",")) {
                id = id.trim();
                if (id.length() > 0 && !names.contains(id)) {
                    names.add(id);
                }
            }
        }
        return names;
    }

    public static List<String> readDiyFileNames(File file) {
        return collectFileNames(readPrefsMap(file));
    }

    /** The kernel the plan was made for (its "65537" entry), 0 without one. */
    public static int getIntEntry(HashMap<String, Object> map) {
        if (map != null) {
            Object value = map.get("65537");
            if (value instanceof Integer) {
                return (Integer) value;
            }
        }
        return 0;
    }

    /** The unlock widget's resource id of a plan (its "131073" entry), null without one. */
    public static String getStringEntry(File file) {
        Object value = readPrefsMap(file).get("131073");
        return value instanceof String ? (String) value : null;
    }

    /**
     * Kernel a built-in resource needs, 0 for a resource that is not built in (one that comes
     * from the resource store and has its own config).
     */
    public static int mapVersionCode(String resourceName) {
        return java.util.Arrays.binarySearch(AppFeatures.builtInResources, resourceName) >= 0
                ? AppFeatures.defaultKernel : 0;
    }

    /**
     * Renames the keys of a plan from the old code to the new one ("_" separated parts equal to it).
     * A plan without its xml gets one with no keys.
     */
    public static void migratePrefKeys(File file, String newCode, String oldCode) {
        HashMap<String, Object> map = readPrefsMap(file);
        Map<String, Object> moved = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String[] parts = entry.getKey().split("_", -1);
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals(oldCode)) {
                    parts[i] = newCode;
                }
            }
            moved.put(TextUtils.join("_", parts), entry.getValue());
        }
        try {
            writePrefsMap(file, moved);
        } catch (IOException e) {
            Log.w(TAG, "migrate plan keys failed: " + file, e);
        }
    }

    /** Scales the positions of a plan's items (JSON values with "x" and "y") to another screen. */
    public static void scaleDiyPlan(File file, float scaleX, float scaleY) {
        HashMap<String, Object> map = readPrefsMap(file);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (!(value instanceof String) || !((String) value).startsWith("{")) {
                continue;
            }
            try {
                org.json.JSONObject json = new org.json.JSONObject((String) value);
                if (json.has("x") && json.has("y")) {
                    json.put("x", json.getDouble("x") * scaleX);
                    json.put("y", json.getDouble("y") * scaleY);
                    entry.setValue(json.toString());
                }
            } catch (org.json.JSONException e) {
            }
        }
        try {
            writePrefsMap(file, map);
        } catch (IOException e) {
            Log.w(TAG, "scale plan failed: " + file, e);
        }
    }

    // ---- device and apps ----

    /** Device admin (used for the one-key lock) is active for this app or the one-key lock app. */
    public static boolean isDeviceAdminActive(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm == null) {
            return false;
        }
        List<ComponentName> admins = dpm.getActiveAdmins();
        if (admins == null) {
            return false;
        }
        for (ComponentName admin : admins) {
            String pkg = admin.getPackageName();
            if (context.getPackageName().equals(pkg) || ONE_LOCK_PACKAGE.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasOneKeyLock(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ONE_LOCK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchDockOneLock(Context context) {
        launchApp(context, ONE_LOCK_PACKAGE, null);
    }

    public static boolean isOppoRom() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER) || "oppo".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean hasOppoFeature(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature("oppo.hw.manufacturer.qualcomm")
                || pm.hasSystemFeature("oppo.hw.manufacturer.mtk");
    }

    /** Flash-light and lamp effects run in the lock screen only while a code is set. */
    public static boolean isSpecialMode() {
        Context context = FlockerPreferences.currentContext();
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean("prefs_numbercode_enabled", false)
                || prefs.getBoolean("prefs_figurecode_enabled", false);
    }

    /**
     * Tells the other installed lockers of the family to stop: each one's life service exits
     * on "com.brilezo.lock.exit" unless it is the sender.
     */
    public static void sendExitBroadcast(Context context, String reason) {
        Intent intent = new Intent("com.brilezo.lock.exit");
        intent.putExtra("pack_sender", context.getPackageName());
        intent.putExtra("from", reason);
        context.sendBroadcast(intent);
    }

    /** Starts the activity, or the app's launcher activity when no class is given. */
    public static boolean launchApp(Context context, String packageName, String className) {
        try {
            Intent intent;
            if (TextUtils.isEmpty(className)) {
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent == null) {
                    return false;
                }
            } else {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClassName(packageName, className);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "launch failed: " + packageName, e);
            return false;
        }
    }

    /** Opens an installed app; otherwise its page in the market. */
    public static void launchOrDownloadApp(Activity activity, String packageName, boolean finish) {
        if (!launchApp(activity, packageName, null)) {
            try {
                Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(market);
            } catch (Exception e) {
                Log.w(TAG, "no market for " + packageName, e);
            }
        }
        if (finish) {
            activity.finish();
        }
    }

    private static void openSettingsScreen(String className) {
        Context context = FlockerPreferences.currentContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The settings screen of the apps of the side bar. */
    public static void openFastAppSettings() {
        openSettingsScreen("com.telmerex.flocker.settings.LauncherAppSettingActivity");
    }

    /** The settings screen of the functions of the side bar. */
    public static void openFunctionSettings() {
        openSettingsScreen("com.telmerex.flocker.settings.FunctionChoiceSettingActivity");
    }
}
