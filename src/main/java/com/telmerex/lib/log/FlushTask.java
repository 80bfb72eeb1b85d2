/*
 * Runnable that writes one buffered batch of log lines through FileLogger.writeLogsToFile.
 */
package com.telmerex.lib.log;

import java.util.Vector;

final class FlushTask implements Runnable {
    final Vector logs;

    FlushTask(final Vector logs) {
        this.logs = logs;
    }

    @Override
    public final void run() {
        FileLogger.writeLogsToFile(this.logs);
    }
}
