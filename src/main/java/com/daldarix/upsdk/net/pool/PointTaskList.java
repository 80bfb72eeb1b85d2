/*
 * Thin front for the point poll: submit queues tasks on the ThreadPoolManager, and schedule runs
 * delayed work on the one Timer created with this list.
 */
package com.daldarix.upsdk.net.pool;

import java.util.Timer;
import java.util.TimerTask;

/************************************************************
 ** 实现积分任务逻辑
 * 
 ************************************************************/
public class PointTaskList {
    private ThreadPoolManager poolManager;
    /**
     * A single Timer thread runs all scheduled retries one after another.
     */
    private Timer timer;

    public PointTaskList(ThreadPoolManager poolManager) {
        this.poolManager = poolManager;
        timer = new Timer();
    }

    /**
     * 提交任务
     */
    public final void submit(ThreadPoolTask task) {
        // A null task is dropped without error.
        if (task != null) {
            poolManager.addTask(task);
        }
    }

    /**
     * 开启定时器任务
     */
    public final void schedule(TimerTask task, long delay) {
        timer.schedule(task, delay);
    }
}
