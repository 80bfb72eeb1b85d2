package com.telmerex.lib.log;

import android.content.Context;

/**
 * Runs removeAgedLogs on TaskExecutor instead of the calling thread.
 */
public final class CleanupTask implements Runnable {
    CleanupTask() {
    }

    /** For callers that run the cleanup on a thread of their own once they are done. */
    public CleanupTask(final Context context) {
    }

    @Override
    public final void run() {
        FileLogger.removeAgedLogs();
    }
}
