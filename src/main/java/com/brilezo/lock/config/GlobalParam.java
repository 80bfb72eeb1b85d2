/*
 * Holds process-wide static state for the lock screen: screen metrics, display and scene settings,
 * storage location, thread pools and counters. initScreenParams measures the default display and
 * derives scale factors against a 480 by 800 base, which it also hands to Sprite.
 * saveMainScreenState records the full-screen flag and reruns it, so the scale fields hold real
 * values only after one of them has run. getStoragePath lazily reads the storage root from
 * SceneDatabaseUpdater and builds the DockLock_Full folder that isStorageReady and describe check,
 * and getNotifications copies the pending notices out of NotificationCenter.
 */
package com.brilezo.lock.config;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.taltenia.sprite.anim.Sprite;
import com.brilezo.lock.daemon.DaemonPool;
import com.brilezo.lock.diyscence1.DiyEditorListener;
import com.brilezo.lock.object.json.DiyRmsBean;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.brilezo.lock.recent.CallRecord;
import com.brilezo.lock.recent.PendingNotice;
import com.brilezo.lock.recent.SmsRecord;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.notification.NotificationCenter;
import com.telmerex.lib.device2.StatusBarOverlay;
import com.telmerex.lib.log.FileLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class GlobalParam {

    /**
     * Set only by saveMainScreenState; initScreenParams takes its own flag and does not change
     * this field.
     */
    public static boolean isFullScreen;

    public static boolean isZoomed;
    public static boolean isWallpaperSet;

    public static int layoutType;

    public static String currentTheme;

    public static String currentWallpaper;

    /**
     * Filled by initScreenParams from StatusBarOverlay.getStatusBarHeight, or 0 in full screen; if
     * that call throws, the previous value stays.
     */
    public static int navBarHeight;

    public static int statusBarHeight;

    public static boolean isTablet;

    public static boolean isPreview;

    public static boolean isLocked;

    public static boolean isAutoStart;

    public static boolean showDate = true;

    public static boolean showClock = true;

    public static boolean isNotifyEnabled;

    public static boolean showWeather = true;

    public static int lastVersion;

    public static boolean hasInit = false;

    /**
     * Shorter display side in pixels, also copied into edgeWidth.
     */
    public static int minScreenSize;

    public static DaemonPool mainPool;

    public static DaemonPool downloadPool;

    public static DaemonPool cachePool;

    public static long pauseTime;

    public static long resumeTime;

    /** Date of the newest unread message the last look-up found, 0 when it found none. */
    public static long lastTouchTime;

    /** When the unread messages were last looked up. */
    public static long lastShowTime;

    /** Number of missed calls the last look-up found. */
    public static int diyType;

    /** When the missed calls were last looked up. */
    public static long diyShowTime;

    /** Width of the full-width bars of the DIY editor: the screen's width. */
    public static int edgeWidth;

    /** Mode of the unlock widget of the scene in use (LockSceneMode.addElementByType). */
    public static int lockMode;

    /**
     * Longer display side minus navBarHeight, or the whole longer side in full screen.
     */
    public static int usableHeight;

    /**
     * False only when the display is exactly 480 by 800 in either orientation; true for every
     * other size once initScreenParams has run.
     */
    public static boolean isScaled = false;

    /**
     * Short side divided by 480, or exactly 1 when the short side is 480; a 720 short side gives
     * 1.5.
     */
    public static float widthScale = 1;

    /**
     * Long side divided by 800; a 1280 long side gives 1.6.
     */
    public static float heightScale = 1;

    /**
     * Larger of widthScale and heightScale, so 1.6 for a 720 by 1280 display.
     */
    public static float maxScale = 1;

    /**
     * After initScreenParams these hold the 480 by 800 base size, not the display's own sides.
     */
    public static int shortSide;

    public static int longSide;

    public static int defaultAngle = 90;

    public static String rootDir;

    public static int cellWidth;

    public static int cellHeight;

    public static int cellSpacing;

    public static int iconSize = 324;

    public static HashMap<Integer, Integer> iconIndexMap;

    public static int pageCount;

    public static int notifyStyle;

    public static boolean isVibrate;

    public static String themeIdBase = "200000";

    public static String wallIdBase = "300000";

    public static String fontIdBase = "400000";

    public static String iconIdBase = "500000";

    public static DiyRmsBean diyRms;

    public static DiyEditorListener diyScene;

    public static String deviceId = null;

    public static String imei = null;

    public static String channel = null;

    public static String appVersionName = null;

    public static int serverPort = 9030;

    public static boolean isThemeLoaded;

    public static int hitCount = 0;

    public static int missCount = 0;

    public static int retryCount = 0;

    public static int lastError = 0;

    public static boolean isSpecialMode = false;

    public static boolean isTesting = false;

    public static boolean isOffline = false;

    private static File dockDir;

    public static String storagePath;

    public static List<SmsRecord> diyItems;

    public static List<CallRecord> diyLayers;

    /** Real width and height of the screen in pixels, set by initScreenParams. */
    public static int screenWidth;

    public static int screenHeight;

    /** Code of the DIY scene in use. */
    public static String appDir;

    public static int lastPageCount;

    public static String effectName;

    public static String timeDateName;

    public static int timeDateType;

    public static long refreshTime;

    public static String unlockResId;

    /** Folders and script files of the DIY scene's weather text, share and extra elements. */
    public static String weatherTextFolder;

    public static String weatherTextBin;

    public static String shareFolder;

    public static String shareBin;

    public static String extraFolder;

    public static String extraBin;

    /**
     * Returns null, not an empty list, when NotificationCenter has no map; null values are
     * skipped, and the order follows the HashMap's key iteration, so it is unspecified.
     */
    public static ArrayList<PendingNotice> getNotifications() {

        ArrayList<PendingNotice> arrayList = null;

        HashMap<String, Object> map = NotificationCenter.getNotifications();
        if (map != null) {
            arrayList = new ArrayList<PendingNotice>();
            for (Iterator<String> i = map.keySet().iterator(); i.hasNext();) {
                String key = i.next();
                // Every non-null value in the map must be a PendingNotice, or this cast throws.
                PendingNotice notice = (PendingNotice) map.get(key);
                if (notice != null) {
                    arrayList.add(notice);
                }
            }
        }
        return arrayList;
    }

    /**
     * Measures the default display of FLockerApp.appContext; the context argument is used only for
     * the status bar height. The two steps catch their own failures, so a failed status bar lookup
     * still lets the sizes be measured, while a failure in the second step can leave the fields
     * partly updated.
     */
    public static void initScreenParams(Context context, boolean isFullScreen) {
        try {
            if (!isFullScreen) {
                navBarHeight = StatusBarOverlay.getStatusBarHeight(context);
            } else {
                navBarHeight = 0;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            WindowManager wm = (WindowManager) FLockerApp.appContext.getSystemService(Context.WINDOW_SERVICE);
            int maxX, maxY;
            // Point-based getSize is used from API 13 on; older releases fall back to the Display
            // width and height getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point point = new Point();
                wm.getDefaultDisplay().getSize(point);
                maxX = point.x;
                maxY = point.y;
            } else {
                Display display = wm.getDefaultDisplay();
                maxX = display.getWidth();
                maxY = display.getHeight();
            }
            screenWidth = maxX;
            screenHeight = maxY;
            minScreenSize = Math.min(maxX, maxY);
            edgeWidth = minScreenSize;
            usableHeight = Math.max(maxX, maxY) - (isFullScreen ? 0 : navBarHeight);
            shortSide = Math.min(maxX, maxY);
            longSide = Math.max(maxX, maxY);
            // Short side 480 means no width scaling. For 480 by 854: widthScale 1, isScaled true,
            // heightScale 854/800 = 1.0675, and longSide is stored as 800.
            if (shortSide == 480) {
                isScaled = false;
                widthScale = 1;
                if (longSide == 800) {

                } else {
                    isScaled = true;
                }
                longSide = 800;
            } else {
                // Any other short side is scaled against 480: 720 by 1280 gives widthScale 1.5,
                // heightScale 1.6 and maxScale 1.6, with the sides stored as 480 and 800.
                isScaled = true;
                widthScale = ((float) shortSide) / 480;
                shortSide = 480;
                longSide = 800;
            }
            heightScale = ((float) Math.max(maxX, maxY)) / 800;
            maxScale = Math.max(widthScale, heightScale);
            // Sprites get the width factor on both axes, so their aspect ratio is kept and
            // heightScale does not reach them.
            Sprite.setGlobalScale(widthScale, widthScale);
        } catch (Throwable e) {
            FileLogger.logError("GolbParam->zoom");
            FileLogger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Records whether the main screen runs full screen (without the status bar) and works out the
     * screen figures for it again.
     */
    public static void saveMainScreenState(Context context, boolean fullScreen) {
        isFullScreen = fullScreen;
        initScreenParams(context, fullScreen);
    }

    /**
     * True only when a storage root is known and its DockLock_Full folder exists on disk; the
     * first call triggers the database read through getStoragePath.
     */
    public static boolean isStorageReady() {
        if (dockDir == null)
            getStoragePath();
        return (dockDir != null) ? dockDir.exists() : false;
    }

    public static String getStoragePath() {

        // An empty root is not cached, so every call reads the database again until a root is
        // stored. An empty read leaves alone a root that StoragePathTask set meanwhile.
        if (TextUtils.isEmpty(storagePath)) {
            SceneDatabaseUpdater updater = new SceneDatabaseUpdater(FLockerApp.appContext);
            String root = updater.getStorageRoot();
            if (!TextUtils.isEmpty(root)) {
                storagePath = root;
            }
            // flush runs whether or not a root was found.
            updater.flush();
            if (!TextUtils.isEmpty(storagePath)) {
                dockDir = new File(storagePath + "/DockLock_Full/");
            }
        } else {
            // A dockDir built earlier is kept here even if storagePath has changed since.
            if (dockDir == null)
                dockDir = new File(storagePath + "/DockLock_Full/");
        }
        return storagePath;
    }

    /**
     * The dockDir null check runs before isStorageReady, which may itself resolve dockDir, so the
     * first field shows the state from before this call.
     */
    public static String describe() {
        String str = "[file null=" + (dockDir == null);
        str += "，availabe=" + isStorageReady();
        str += "，value=" + storagePath + "]";
        return str;
    }

}
