package com.telmerex.flocker.common;

/**
 * Build and feature flags of the app. The values are those of the standard build; debugLog is
 * switched at run time from the "pref_enable_tracing" setting (FLockerApp, TracingObserver).
 */
public class AppFeatures {
    /** Verbose logging through FileLogger; off unless tracing is enabled in the settings. */
    public static boolean debugLog = false;
    public static boolean DEBUG = false;
    public static boolean DEBUG_LOG = false;
    public static boolean debug = false;

    /** The standard build starts on the scene grid after the logo screen. */
    public static boolean isStandard = true;
    public static boolean isLimited = false;
    /** Vendor builds with their own keyguard and home handling; none in the standard build. */
    public static boolean restrictedA = false;
    public static boolean restrictedB = false;
    public static boolean restrictedD = false;
    public static boolean isDeviceType22 = false;
    public static boolean yunOs = false;
    /** The system keyguard is disabled through KeyguardHelper while the lock screen runs. */
    public static boolean isSupported = true;
    /** DIY configs are also written out as files under the scene folder. */
    public static boolean enabledByDefault = false;
    /** Keep the unpacked scene sources after packing them. */
    public static boolean keepSource = false;
    /** 0 for the standard build. */
    public static int mode = 0;

    /** Scene kernel this engine runs; scenes that ask for a higher one need an app update. */
    public static int kernelVersion = 14;
    public static int supportedSceneVersion = 14;
    /** Kernel of a DIY config when none is recorded. */
    public static int defaultKernel = 1;

    /** Default of "prefs_pulldown_menu_list": option 0, the plain layout. */
    public static String defaultPulldownMenuList = "0";
    /** Pull-down option stored on restrictedD builds. */
    public static String systemUiVisibility = "1";
    /** Default of "prefs_function_select": every side-bar function, comma separated. */
    public static String defaultFunctions = "5,6,10,2,1,7,11,4,3";

    /** Security apps the app manager screen explains (at least four, in the order of its articles). */
    public static String[] securityApps = new String[] {
            "com.qihoo360.mobilesafe", "com.tencent.qqpimsecure", "cn.opda.a.phonoalbumshoushou",
            "com.lbe.security"
    };

    /**
     * DIY widgets that come with the app (read from the assets, "Scene1/<id>/"): the default
     * time/date widgets 100000 and 110000 and unlock widgets 200000 and 210000. Sorted for
     * Arrays.binarySearch.
     */
    public static String[] builtInResources = new String[] {"100000", "110000", "200000", "210000"};

    protected AppFeatures() {
    }
}
