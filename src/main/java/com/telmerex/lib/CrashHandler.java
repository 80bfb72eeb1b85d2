/*
 * Writes a crash report for any exception that no thread catches, then hands the exception on to
 * the handler that was installed before. The constructor installs the instance process-wide, and
 * uncaughtException runs reportCrash, saves buffered log output and delegates. reportCrash gathers
 * product and Build fields into one shared ordered map and appends the stack traces. It writes the
 * text to reportDir when external storage is mounted, or to the app's files directory otherwise.
 */
package com.telmerex.lib;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.telmerex.lib.log.FileLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // 系统默认的UncaughtException处理类
    private final Thread.UncaughtExceptionHandler defaultHandler;

    // 用来存储应用信息和设备信息
    private final Map<String, String> infos;

    // 用于格式化日期,作为日志文件名的一部分
    protected final DateFormat dateFormat;

    protected final String reportDir;

    protected final Context context;

    public CrashHandler(Context context, String reportDir) {
        this.reportDir = reportDir;
        this.context = context.getApplicationContext();
        dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        // Captured before the replacement below, so uncaughtException can still pass crashes on to
        // it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        infos = new LinkedHashMap<>();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Override to add real product values; the defaults here are fixed strings.
     */
    protected void collectAppInfo(Map<String, String> infos) {
        infos.put("VersionName", "1.0");
        infos.put("VersionCode", "1");
        infos.put("PackageName", "com.telmerex.lib");
    }

    /**
     * Write errors are swallowed and leave no report; the bytes use the platform default charset.
     */
    private static void writeReport(StringBuilder sb, File dir, String filename) {
        FileOutputStream fos = null;
        try {
            File f = new File(dir, filename);
            fos = new FileOutputStream(f);
            fos.write(sb.toString().getBytes());
        } catch (Throwable t) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable t) {
                }
            }
        }
    }

    protected void onReportReady(String exceptionTrace) {
    }

    public final boolean reportCrash(Throwable ex) {
        // 收集应用和设备参数信息
        try {
            // Insertion order is kept, so empty entries print as headers like "[Product]="; the
            // map is reused, so later crashes overwrite the values.
            infos.put("[Product]", "");
            collectAppInfo(infos);
        } catch (Exception e) {
        }
        infos.put("[Device]", "");
        // Each public field of Build is copied by reflection; a field whose value fails to read or
        // is null is skipped.
        Field[] fields = Build.class.getFields();
        for (Field field : fields) {
            try {
                infos.put(field.getName(), field.get(null).toString());
            } catch (Exception ignored) {
            }
        }
        final StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append("\n");
        }
        sb.append("\n[Exception]\n");

        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        final String exceptionTrace = sw.toString();
        sb.append(exceptionTrace);

        // Timestamped to the second, so two reports in the same second share a name and the later
        // one overwrites the earlier.
        final String filename = "crash-" + dateFormat.format(new Date()) + ".txt";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final File dir = new File(reportDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            writeReport(sb, dir, filename);
        } else {
            writeReport(sb, context.getFilesDir(), filename);
        }
        onReportReady(exceptionTrace);
        return false;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        reportCrash(ex);
        FileLogger.saveBufferedLogs();
        defaultHandler.uncaughtException(thread, ex);
    }
}
