/*
 * Body of a DaemonWorker's thread: loops until the owner is stopped, taking tasks through nextTask
 * and running each handler while the owner is marked busy.
 */
package com.brilezo.lock.daemon;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

final class WorkerThread extends Thread {
    final DaemonWorker owner;

    WorkerThread(DaemonWorker owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {

        while (!owner.stopped) {
            Task task = owner.nextTask();
            if (task != null && task.handler != null) {
                owner.busy = 1;
                task.state = 2;
                // Any Throwable from the handler is logged, so the loop keeps running.
                try {
                    if (AppFeatures.debugLog)
                        FileLogger.info("Sam", "***** Running Thread's name: " + owner.threadname);
                    task.handler.handle(task.args);
                } catch (Throwable e) {
                    FileLogger.logError("DaemoThread run has a serious exc:");
                    FileLogger.logError("DaemoThread run.name:" + task.name);
                    FileLogger.error(e);
                } finally {
                    // Releases args and handler for collection, then asks the supplier for the
                    // next waiting task, which lands in this worker's queue for the following
                    // nextTask.
                    task.state = 3;
                    task.args = null;
                    task.handler = null;
                    owner.busy = 0;
                    if (owner.listener != null) {
                        try {
                            owner.listener.takeRunner(owner);
                        } catch (Exception exp) {
                        }
                    }
                }
            } else {
                // A null task means the worker was stopped or the task had no handler; the short
                // sleep comes before the next check of stopped.
                try {
                    Thread.sleep(20);
                } catch (InterruptedException exp) {
                }
            }
        }
        if (owner.q != null)
            owner.q.clear();
    }
}
