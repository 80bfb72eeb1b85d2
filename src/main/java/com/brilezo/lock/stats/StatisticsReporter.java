package com.brilezo.lock.stats;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brilezo.lock.prefs.AccountPrefs;
import com.telmerex.flocker.common.FlockerPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Usage statistics of the app. Each report is stored at once as one record
 * ("type|time|name|value") in a preference file shared by the app's processes; the records
 * are sent to the statistics server in batches: on flushEvents, and from the service's tick
 * once the send interval has passed. Records stay stored until the server accepts them.
 * It is also the listener of the touches of the lock screen's elements.
 */
public class StatisticsReporter implements ResultListener {
    private static final String TAG = "FL.Stats";
    /** Where the records are posted. */
    static final String SERVER_URL = "https://logs.example/l/api/log/timely/write";
    /** Separator of the stored records, as the statistics server reads them. */
    static final String RECORD_SEPARATOR = "<>";
    private static final String PREFS_NAME = "statistics_events";
    private static final String KEY_PENDING = "pending";
    private static final String KEY_LAST_SEND = "last_send";
    private static final String KEY_LAST_RUNNING_APPS = "last_running_apps";
    private static final String KEY_LAST_LOCATION = "last_location";
    /** Records are sent at most once an hour from the tick. */
    static final long SEND_INTERVAL = 60L * 60L * 1000L;
    /** Running apps and location are recorded at most once a day. */
    static final long DAILY = 24L * 60L * 60L * 1000L;

    /** Record types. */
    static final int TYPE_EVENT = 0;
    static final int TYPE_COUNT = 1;
    static final int TYPE_ERROR = 2;

    private static final StatisticsReporter INSTANCE = new StatisticsReporter();
    private static boolean umengTask;
    private static boolean runningAppTask;
    private static boolean locationTask;
    private static volatile boolean sending;

    private StatisticsReporter() {
    }

    public static StatisticsReporter getInstance() {
        return INSTANCE;
    }

    /** The touch type of a touched element of the lock screen. */
    @Override
    public void onResult(int type) {
        count("element_touch", String.valueOf(type));
    }

    // ---- storage ----

    /** The application context the app's settings were opened with. */
    private static Context context() {
        return FlockerPreferences.currentContext();
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /** Stores one record; false without a Context to store it in. */
    static boolean record(int type, String name, String value) {
        Context context = context();
        if (context == null) {
            return false;
        }
        String record = type + "|" + System.currentTimeMillis() + "|" + clean(name) + "|" + clean(value);
        synchronized (StatisticsReporter.class) {
            SharedPreferences prefs = prefs(context);
            String pending = prefs.getString(KEY_PENDING, "");
            pending = pending.length() == 0 ? record : pending + RECORD_SEPARATOR + record;
            prefs.edit().putString(KEY_PENDING, pending).commit();
        }
        return true;
    }

    private static String clean(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("|", "/").replace(RECORD_SEPARATOR, " ").replace('\n', ' ').replace('\r', ' ');
    }

    private static void event(String name, String value) {
        record(TYPE_EVENT, name, value);
    }

    private static void count(String name, String value) {
        record(TYPE_COUNT, name, value);
    }

    /** The records not sent yet, oldest first, joined by RECORD_SEPARATOR. */
    static String pendingRecords() {
        Context context = context();
        if (context == null) {
            return "";
        }
        synchronized (StatisticsReporter.class) {
            return prefs(context).getString(KEY_PENDING, "");
        }
    }

    // ---- sending ----

    private static boolean isNetworkUsable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return false;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI
                || !FlockerPreferences.isConnectByWifi(context);
    }

    /** Sends the stored records in the background. */
    public static void flushEvents() {
        final Context context = context();
        if (context == null || sending) {
            return;
        }
        sending = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isNetworkUsable(context)) {
                        send(context);
                    }
                } finally {
                    sending = false;
                }
            }
        }, "stats-send").start();
    }

    /**
     * Posts the stored records; the ones posted are dropped when the server answers "ok",
     * records added meanwhile stay. True when nothing is left to send of what was posted.
     */
    static boolean send(Context context) {
        String batch;
        synchronized (StatisticsReporter.class) {
            batch = prefs(context).getString(KEY_PENDING, "");
        }
        if (batch.length() == 0) {
            return true;
        }
        HttpURLConnection connection = null;
        try {
            AccountPrefs account = new AccountPrefs(context);
            String userId = account.getUserId();
            account.flush();
            String body = "uid=" + URLEncoder.encode(userId == null ? "" : userId, "UTF-8")
                    + "&pkg=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
                    + "&data=" + URLEncoder.encode(batch, "UTF-8");
            connection = (HttpURLConnection) new URL(SERVER_URL).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                answer.write(buffer, 0, n);
            }
            in.close();
            if (!answer.toString("UTF-8").contains("ok")) {
                return false;
            }
            synchronized (StatisticsReporter.class) {
                SharedPreferences prefs = prefs(context);
                String pending = prefs.getString(KEY_PENDING, "");
                String rest = pending.startsWith(batch) ? pending.substring(batch.length()) : pending;
                if (rest.startsWith(RECORD_SEPARATOR)) {
                    rest = rest.substring(RECORD_SEPARATOR.length());
                }
                prefs.edit().putString(KEY_PENDING, rest)
                        .putLong(KEY_LAST_SEND, System.currentTimeMillis()).commit();
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "statistics not sent: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Called on each tick of the life service: runs the scheduled tasks that are due, and
     * sends the records once the send interval has passed.
     */
    public static void onTick() {
        Context context = context();
        if (context == null) {
            return;
        }
        long now = System.currentTimeMillis();
        SharedPreferences prefs = prefs(context);
        if (runningAppTask && now - prefs.getLong(KEY_LAST_RUNNING_APPS, 0L) >= DAILY) {
            prefs.edit().putLong(KEY_LAST_RUNNING_APPS, now).commit();
            recordRunningApps(context);
        }
        if (locationTask && now - prefs.getLong(KEY_LAST_LOCATION, 0L) >= DAILY) {
            prefs.edit().putLong(KEY_LAST_LOCATION, now).commit();
            reportLocationOnce();
        }
        if (umengTask && now - prefs.getLong(KEY_LAST_SEND, 0L) >= SEND_INTERVAL
                && pendingRecords().length() > 0) {
            flushEvents();
        }
    }

    /** Sends the records from the tick, once an interval. */
    public static void scheduleUmengTask() {
        umengTask = true;
    }

    /** Records the running apps from the tick, once a day. */
    public static void scheduleRunningAppTask() {
        runningAppTask = true;
    }

    /** Records the location from the tick, once a day. */
    public static void scheduleLocationTask() {
        locationTask = true;
    }

    /** Records the running apps and sends the records now. */
    public static void reportAndSyncTasks() {
        Context context = context();
        if (context != null) {
            recordRunningApps(context);
        }
        flushEvents();
    }

    private static void recordRunningApps(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes == null) {
            return;
        }
        StringBuilder names = new StringBuilder();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(process.processName);
        }
        event("running_apps", names.toString());
    }

    // ---- app and device ----

    /** The app (or one of its services) started. */
    public static void reportStartup(Context context) {
        if (context != null) {
            FlockerPreferences.getInstance(context);
        }
        count("startup", context != null ? context.getClass().getSimpleName() : "");
    }

    public static void reportDeviceInfo() {
        Context context = context();
        String screen = "";
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screen = dm.widthPixels + "x" + dm.heightPixels;
        }
        event("device", Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.SDK_INT + "," + screen);
    }

    public static void reportSessionStart() {
        count("session_start", "");
    }

    public static void reportFeedInit() {
        count("feed_init", "");
    }

    public static void reportShareWithoutCode() {
        count("share_without_code", "");
    }

    /** Records the last known location of any provider. */
    public static void reportLocationOnce() {
        Context context = context();
        if (context == null) {
            return;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            if (lm != null) {
                for (String provider : lm.getProviders(true)) {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                }
            }
            if (best != null) {
                event("location", best.getLatitude() + "," + best.getLongitude());
            }
        } catch (SecurityException e) {
        }
    }

    /** An error, for instance a crash report. */
    public static void logEvent(String message) {
        record(TYPE_ERROR, "error", message);
    }

    /** The tracked update was installed. */
    public static void reportUpdateInstalled() {
        count("update_installed", "");
    }

    public static void logCausedBy(String cause) {
        record(TYPE_ERROR, "caused_by", cause);
    }

    // ---- apps ----

    public static void countInstallApp(String packageName) {
        count("app_installed", packageName);
    }

    public static void reportAppInfo(String packageName) {
        event("app_removed", packageName);
    }

    public static void reportAppLaunchedFromLock(String packageName) {
        count("app_launched_from_lock", packageName);
    }

    public static void reportInstalledApps(List<?> apps) {
        StringBuilder names = new StringBuilder();
        for (Object app : apps) {
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(app);
        }
        event("side_apps", names.toString());
    }

    public static void reportRecommendedApp(long appId, boolean installed) {
        event("recommended_app", appId + "," + installed);
    }

    public static void reportPackageDetails(String packageName) {
        count("app_details", packageName);
    }

    public static void reportPackageDetails(int appId) {
        count("app_details", String.valueOf(appId));
    }

    public static void reportSideBarOpen(int side) {
        count("side_bar_open", String.valueOf(side));
    }

    // ---- feed ----

    public static void reportAppLaunched(String packageName) {
        count("feed_app_launched", packageName);
    }

    public static void reportDownloadStarted(String url) {
        count("feed_download_started", url);
    }

    public static void reportDownloadCompleted(String url) {
        count("feed_download_completed", url);
    }

    public static void reportInstallStarted(String packageName) {
        count("feed_install_started", packageName);
    }

    public static void reportArticleOpened(long articleId) {
        count("article_opened", String.valueOf(articleId));
    }

    public static void reportArticleFavorited(long articleId) {
        count("article_favorited", String.valueOf(articleId));
    }

    // ---- settings and scenes ----

    /** A setting or menu item (by its id) was used. */
    public static void reportSettingUsed(int id) {
        count("setting", String.valueOf(id));
    }

    public static void reportToggle(boolean opened) {
        count("drawer", String.valueOf(opened));
    }

    public static void reportToggleCount(boolean on, int id) {
        count("toggle", id + "," + on);
    }

    public static void reportDetailAction(int id) {
        count("detail_action", String.valueOf(id));
    }

    public static void reportApkDownload(int value) {
        count("apk_download", String.valueOf(value));
    }

    public static void reportSceneConfirm(int sceneId) {
        count("scene_confirm", String.valueOf(sceneId));
    }

    public static void reportSceneComment(int sceneId) {
        count("scene_comment", String.valueOf(sceneId));
    }

    public static void reportLabel(int labelCode) {
        count("label", String.valueOf(labelCode));
    }

    public static void reportSceneList(int type) {
        count("scene_list", String.valueOf(type));
    }

    public static void reportMessageOpened(long messageId) {
        count("message_opened", String.valueOf(messageId));
    }

    public static void reportPreview(String code, boolean flag) {
        count("preview", code + "," + flag);
    }

    public static void reportPreview(long sceneId, boolean flag) {
        count("preview", sceneId + "," + flag);
    }

    public static void reportSearch(String keyword) {
        count("search", keyword);
    }

    public static void reportSceneDownloaded(String code) {
        count("scene_downloaded", code);
    }

    // ---- DIY ----

    public static void reportDiyResDownload(String resId) {
        count("diy_res_download", resId);
    }

    public static void reportDiyDate(String key) {
        count("diy_date", key);
    }

    public static void reportDiyScape(String name) {
        count("diy_scape", name);
    }

    public static void reportDiyComment(String code) {
        count("diy_comment", code);
    }

    public static void reportDiyApplied(String shareCode) {
        count("diy_applied", shareCode);
    }

    public static void reportFontApplied(String font) {
        count("font_applied", font);
    }

    public static void reportFontDownloaded(String font) {
        count("font_downloaded", font);
    }

    // ---- sharing ----

    /** A share succeeded: recorded and sent at once. */
    public static void sendEvent(long sceneId, String code, int way, int from) {
        event("share", sceneId + "," + (TextUtils.isEmpty(code) ? "" : code) + "," + way + "," + from);
        flushEvents();
    }

    public static void countShareSuccess(long sceneId, String code, int way, int from) {
        sendEvent(sceneId, code, way, from);
    }
}
