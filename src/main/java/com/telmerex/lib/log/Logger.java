package com.telmerex.lib.log;

/**
 * The file logger under the names some callers use; everything goes to {@link FileLogger}.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(final String tag, final String message) {
        FileLogger.debug(tag, message);
    }

    public static void info(final String tag, final String message) {
        FileLogger.info(tag, message);
    }

    public static void warn(final String tag, final String message) {
        FileLogger.warn(tag, message);
    }

    public static void warn(final String tag, final String message, final Throwable throwable) {
        FileLogger.warn(tag, message, throwable);
    }

    /** Logs an error message without a tag. */
    public static void logMessage(final String message) {
        FileLogger.error(message);
    }

    public static void logError(final String message) {
        FileLogger.logError(message);
    }

    public static void logException(final Throwable throwable) {
        FileLogger.error(throwable);
    }

    public static void logFailure(final String tag, final String message, final Throwable throwable) {
        FileLogger.error(tag, message, throwable);
    }
}
