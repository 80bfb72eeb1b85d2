/*
 * Source of waiting tasks that a DaemonWorker polls for and pulls from.
 */
package com.brilezo.lock.daemon;

public interface TaskSupplier {

    int pendingCount();

    boolean takeRunner(DaemonWorker worker);
}
