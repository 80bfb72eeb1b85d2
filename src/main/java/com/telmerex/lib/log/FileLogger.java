/*
 * Mirrors each log call to Android's Log and, when LibConfig.logDir is non-null, formats a
 * timestamped line and buffers it in pendingLogs. Once the buffer holds 150 lines (tracing) or 50
 * lines (otherwise), flushPendingLogs copies and clears it and hands a FlushTask to TaskExecutor,
 * and that task writes the copy to a new numbered file in logDir. saveBufferedLogs writes the live
 * buffer on the caller's thread instead. removeAgedLogs, run directly or through startCleanup and
 * CleanupTask, deletes files older than three days, and the cleaning flag turns away calls made
 * while a cleanup is running.
 */
package com.telmerex.lib.log;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.device2.TaskExecutor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public final class FileLogger {
    /**
     * Tag for this logger's own messages and for the overloads that take no tag.
     */
    private static final String logTag;
    /**
     * True while removeAgedLogs is scanning, so a call made during a scan only logs a trace
     * message and returns.
     */
    private static boolean cleaning;
    /**
     * Null accepts every tag; otherwise only lines whose tag equals this exact string are
     * buffered.
     */
    private static String tagFilter;
    /**
     * -1 accepts every level; any other value buffers only lines of exactly that level.
     */
    private static int levelFilter;
    /**
     * Suffix for log file names; writeLogsToFile cycles it through 1 to 999.
     */
    private static long fileCounter;
    /**
     * Formatted lines waiting to be written to a file.
     */
    private static Vector<String> pendingLogs;
    /**
     * One Date reused for every line; it is set to the current time just before formatting.
     */
    private static final Date timestamp;
    private static final DateFormat dateFormat;

    static {
        logTag = LibConfig.logTagPrefix + "Trace";
        FileLogger.pendingLogs = new Vector<String>();
        timestamp = new Date();
        // Produces stamps such as "03-14 09:05:07:042", with no year and with milliseconds after a
        // colon.
        dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss:SSS");
        FileLogger.levelFilter = -1;
    }

    public static void clearTagFilter() {
        FileLogger.tagFilter = null;
    }

    private static void bufferLog(final int level, final String tag, final String message, final Throwable throwable) {
        // A line is buffered only if it passes both filters; a rejected line still reached logcat
        // in the caller.
        if ((FileLogger.tagFilter == null || FileLogger.tagFilter.equals(tag)) && (-1 == FileLogger.levelFilter || FileLogger.levelFilter == level)) {
            FileLogger.timestamp.setTime(System.currentTimeMillis());
            final StringBuilder sb = new StringBuilder(FileLogger.dateFormat.format(FileLogger.timestamp));
            sb.append(' ');
            // The levels match android.util.Log priorities (VERBOSE 2 to ERROR 6); any other
            // number is written as 'O'.
            switch (level) {
                case 2: {
                    sb.append('V');
                    break;
                }
                case 3: {
                    sb.append('D');
                    break;
                }
                case 4: {
                    sb.append('I');
                    break;
                }
                case 5: {
                    sb.append('W');
                    break;
                }
                case 6: {
                    sb.append('E');
                    break;
                }
                default: {
                    sb.append('O');
                    break;
                }
            }
            // A finished line looks like "03-14 09:05:07:042 E/Net(1234): timeout" followed by
            // CRLF.
            sb.append('/').append(tag).append('(').append(android.os.Process.myPid()).append("): ");
            // A null or empty message adds nothing, and a stack trace is appended straight after
            // the message with no separator.
            if (!TextUtils.isEmpty(message)) {
                sb.append(message);
            }
            if (throwable != null) {
                sb.append(Log.getStackTraceString(throwable));
            }
            sb.append("\r\n");
            pendingLogs.add(sb.toString());
            // With tracing on, the 150th buffered line triggers a flush; with tracing off, the
            // 50th line does.
            if (pendingLogs.size() >= (LibConfig.tracing ? 150 : 50)) {
                flushPendingLogs();
            }
        }
    }

    public static void debug(final String tag, final String message) {
        debug(tag, message, null);
    }

    public static void debug(final String tag, final String message, final Throwable throwable) {
        Log.d(tag, message, throwable);
        // The logcat call always happens; file buffering is skipped when no log directory is
        // configured.
        if (LibConfig.logDir != null) {
            bufferLog(3, tag, message, throwable);
        }
    }

    public static void error(final String message) {
        error(FileLogger.logTag, message, null);
    }

    public static void error(final String tag, final String message) {
        error(tag, message, null);
    }

    public static void error(final String tag, final String message, final Throwable throwable) {
        Log.e(tag, message, throwable);
        if (LibConfig.logDir != null) {
            bufferLog(6, tag, message, throwable);
        }
    }

    public static void error(final Throwable throwable) {
        // Only the throwable's stack trace is buffered, since the message is null.
        error(FileLogger.logTag, null, throwable);
    }

    public static void flushPendingLogs() {
        if (pendingLogs.size() > 0) {
            // The copy goes to the writer and the live buffer is emptied, so new lines start a
            // fresh batch while the copy is written and then cleared by writeLogsToFile.
            final Vector logs = (Vector)pendingLogs.clone();
            pendingLogs.clear();
            TaskExecutor.execute(new FlushTask(logs));
        }
    }

    public static void info(final String message) {
        info(FileLogger.logTag, message);
    }

    public static void info(final String tag, final String message) {
        Log.i(tag, message);
        if (LibConfig.logDir != null) {
            bufferLog(4, tag, message, null);
        }
    }

    public static void logError(final String message) {
        error(message);
    }

    public static void removeAgedLogs() {
        if (FileLogger.cleaning) {
            if (LibConfig.tracing) {
                Log.d(FileLogger.logTag, "Cleaning up is on progress");
            }
        }
        else {
            // Set before the work starts and reset after the try block, so it is cleared even when
            // the scan throws.
            FileLogger.cleaning = true;
            final long currentTimeMillis = System.currentTimeMillis();
            Log.i(FileLogger.logTag, "Start removing aged logs in " + LibConfig.logDir);
            int removed = 0;
            try {
                // Covers both a null and an empty log directory setting.
                if (TextUtils.isEmpty(LibConfig.logDir)) {
                    if (LibConfig.tracing) {
                        Log.d(FileLogger.logTag, "Not cleaning up logs as giving path is null");
                    }
                }
                else if (DiskUtils.isExternalPath(LibConfig.logDir) && !DiskUtils.isExternalStorageMounted()) {
                    if (LibConfig.tracing) {
                        Log.d(FileLogger.logTag, "Not cleaning up logs as SDCard is not mounted");
                    }
                }
                else {
                    final File file = new File(LibConfig.logDir);
                    if (!file.exists() || !file.isDirectory()) {
                        if (LibConfig.tracing) {
                            Log.d(FileLogger.logTag, "The specified log path does not exist? It's not a directory?");
                        }
                    }
                    else {
                        final File[] listFiles = file.listFiles();
                        Comparator<File> comparator;
                        // Long.compare exists from API 19 (KITKAT) onward, so older releases use
                        // the boxed-Long comparator.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            comparator = new LastModifiedComparator();
                        }
                        else {
                            comparator = new LegacyLastModifiedComparator();
                        }
                        // If sorting throws, the loop below checks every file instead of stopping
                        // at the first recent one.
                        boolean sorted = false;
                        try {
                            Arrays.sort(listFiles, comparator);
                            sorted = true;
                        }
                        catch (Throwable t) {}
                        // Files older than three days are deleted; once sorted oldest first, the scan stops at the first newer file.
                        for (final File logFile : listFiles) {
                            if (logFile.exists()) {
                                // 259200000 ms is 3 × 24 × 3600 × 1000; a file last modified
                                // exactly 72 hours ago is deleted.
                                if (currentTimeMillis - logFile.lastModified() >= 259200000L) {
                                    logFile.delete();
                                    ++removed;
                                    if (LibConfig.tracing) {
                                        Log.d(FileLogger.logTag, "Removed: " + logFile.getName());
                                    }
                                }
                                else if (sorted) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            catch (Throwable t) {
                // Failures end the cleanup early; the summary below is still logged.
            }
            FileLogger.cleaning = false;
            Log.i(FileLogger.logTag, "Removed " + removed + " aged logs in " + (System.currentTimeMillis() - currentTimeMillis) + " milliseconds");
        }
    }

    public static void saveBufferedLogs() {
        // Runs on the caller's thread, and writeLogsToFile clears pendingLogs afterwards.
        writeLogsToFile(FileLogger.pendingLogs);
    }

    public static void startCleanup() {
        TaskExecutor.execute(new CleanupTask());
    }

    public static void verbose(final String tag, final String message) {
        Log.v(tag, message, null);
        if (LibConfig.logDir != null) {
            bufferLog(2, tag, message, null);
        }
    }

    public static void warn(final String tag, final String message) {
        warn(tag, message, null);
    }

    public static void warn(final String tag, final String message, final Throwable throwable) {
        Log.w(tag, message, throwable);
        if (LibConfig.logDir != null) {
            bufferLog(5, tag, message, throwable);
        }
    }

    public static void warn(final String tag, final Throwable throwable) {
        warn(tag, null, throwable);
    }

    /**
     * Each call creates one new file. The vector is cleared at the end whether or not writing
     * succeeded, so lines that failed to write are dropped.
     */
    static void writeLogsToFile(final Vector<String> vector) {
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Writing is skipped when DiskUtils reports an external path with storage not mounted,
            // but the vector is still cleared.
            if (!(DiskUtils.isExternalPath(LibConfig.logDir) && !DiskUtils.isExternalStorageMounted())) {
                final File file = new File(LibConfig.logDir);
                if (file.exists()) {
                    // A plain file sitting at the log path is deleted and replaced by a directory.
                    if (!file.isDirectory()) {
                        file.delete();
                        file.mkdirs();
                    }
                }
                else {
                    file.mkdirs();
                }
                // The counter runs 1, 2, … 999 and then goes back to 1, so names end in _001 to
                // _999.
                if (++FileLogger.fileCounter >= 1000L) {
                    FileLogger.fileCounter = 1L;
                }
                final long currentTimeMillis = System.currentTimeMillis();
                // A write at 09:05:07 on 14 March with counter 7 produces "0314_090507_007.txt",
                // prefixed by hashPrefix only once LibConfig is initialized.
                final String fileName = String.format("%s%tm%td_%tH%tM%tS_%03d.txt", LibConfig.initialized ? LibConfig.hashPrefix : "", currentTimeMillis, currentTimeMillis, currentTimeMillis, currentTimeMillis, currentTimeMillis, FileLogger.fileCounter);
                final File logFile = new File(file, fileName);
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                // The stream is opened without append, so it overwrites any existing file of the
                // same name.
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(logFile));
                final Iterator<String> iterator = vector.iterator();
                while (iterator.hasNext()) {
                    // getBytes encodes with the platform default charset.
                    bufferedOutputStream.write(iterator.next().getBytes());
                }
            }
        }
        catch (Throwable t) {
            // Failures are reported to logcat only; nothing is retried.
            Log.w(FileLogger.logTag, "Failed to save cached logs", t);
        }
        finally {
            if (bufferedOutputStream != null) {
                FileUtils.closeQuietly(bufferedOutputStream);
            }
        }
        vector.clear();
    }
}
