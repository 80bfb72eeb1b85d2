/*
 * Accepts only file names that begin with "crash-". The cleanup reference it holds plays no part
 * in the test.
 */
package com.telmerex.flocker.settings;

import java.io.File;
import java.io.FilenameFilter;

final class CrashFileFilter implements FilenameFilter {
    final LogCleanupRunnable cleanup;

    CrashFileFilter(LogCleanupRunnable logCleanup) {
        cleanup = logCleanup;
    }

    @Override
    public final boolean accept(File dir, String filename) {
        return filename.startsWith("crash-");
    }
}
