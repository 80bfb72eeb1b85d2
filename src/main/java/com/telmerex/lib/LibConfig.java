/*
 * Holds process-wide library settings in static fields; init fills them from the device id and its
 * arguments, then applies tracing.
 */
package com.telmerex.lib;

import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

/** QiiBaseLib linked lib config */
public final class LibConfig {

    public static String appName;
    public static String deviceId;
    public static String hashPrefix;

    public static boolean initialized;
    /** Whether logging enabled?<br/> 日志功能是否可用 */
    public static boolean loggingEnabled = true;
    public static boolean tracing = false;

    public static String logDir;
    public static String logTagPrefix = "QLib.";

    public static void init(String appName, boolean tracing, String logDir, String logTagPrefix) {
        LibConfig.appName = appName;
        deviceId = PackageUtils.getDeviceId();
        // A positive hash 42 gives "42_", while -42 gives "42__" and 0 gives "0__"; Math.abs
        // leaves Integer.MIN_VALUE negative.
        final int deviceIdHash = deviceId.hashCode();
        if (deviceIdHash > 0) {
            hashPrefix = String.valueOf(deviceIdHash) + '_';
        } else {
            hashPrefix = String.valueOf(Math.abs(deviceIdHash)) + "__";
        }
        LibConfig.logDir = logDir;
        LibConfig.logTagPrefix = logTagPrefix;
        initialized = true;
        // Runs last because it logs logDir, logTagPrefix and deviceId, which must already be set.
        setTracing(tracing);
    }

    public static void setTracing(boolean tracing) {
        LibConfig.tracing = tracing;
        FileLogger.info(logTagPrefix + "Lib", // tag
                "Tracing enabled? " + LibConfig.tracing
                + ", tag prefix: " + logTagPrefix + ", log dir: " + logDir + ' ' + deviceId);
        // Turning tracing off also flushes any log lines FileLogger still holds.
        if (!tracing) {
            FileLogger.flushPendingLogs();
        }
    }

}
