package com.brilezo.lock.daemon;

/**
 * 守护线程任务
 * 
 */
public final class Task {
    /**
     * The worker sets args and handler to null once the task has run.
     */
    protected TaskArgs args;

    protected TaskHandler handler;

    protected String name;

    // 0 = new, 1 = queued on a worker, 2 = running, 3 = finished, 4 = rejected by the worker queue
    protected byte state = 0;
}
