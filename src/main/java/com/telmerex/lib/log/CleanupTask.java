package com.telmerex.lib.log;

/**
 * Runs removeAgedLogs on TaskExecutor instead of the calling thread.
 */
final class CleanupTask implements Runnable {
    @Override
    public final void run() {
        FileLogger.removeAgedLogs();
    }
}
