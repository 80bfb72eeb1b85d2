/*
 * Moves crash files from the app's private files directory into the log folder in shared storage.
 * Nothing happens when external storage is not mounted.
 */
package com.telmerex.flocker.settings;

import android.util.Log;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.LibConfig;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.log.DiskUtils;

import java.io.File;
import java.io.FilenameFilter;

final class LogCleanupRunnable implements Runnable {
    final DiagnosisActivity activity;

    LogCleanupRunnable(DiagnosisActivity diagnosisActivity) {
        activity = diagnosisActivity;
    }

    @Override
    public final void run() {

        if (!DiskUtils.isExternalStorageMounted()) {
            if (AppFeatures.debugLog)
                Log.d("FL.Diagnosis", "Not cleaning up logs as SDCard is not mounted");
            return;
        }

        // Crash files are looked for in the app's private files directory.
        File crashDir = activity.getFilesDir();

        if (!crashDir.exists() || !crashDir.isDirectory()) {
            if (LibConfig.tracing)
                Log.d("FL.Diagnosis", "The specified log path does not exist? It's not a directory?");
        } else {
            FilenameFilter filter = new CrashFileFilter(this);
            // listFiles may return null, and that case is treated the same as no matching files.
            File crashFiles[] = crashDir.listFiles(filter);
            if (crashFiles != null && crashFiles.length > 0) {
                File bugLogDir = new File(GlobalParam.getStoragePath() + "/DockLock_Full/Log/");
                // Each file is moved on its own, and moveFile's result is not checked.
                for (File file : crashFiles)
                    FileUtils.moveFile(file, bugLogDir);
            }
        }
    }
}
