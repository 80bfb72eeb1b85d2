package com.daldarix.upsdk.net.pool;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/************************************************************
 ** 任务管理
 * 
 ************************************************************/

public class ThreadPoolManager {
    private Thread thread;
    /***
     * This parameter specifies the mode for taking elements from the queue. if
     * it is non-zero, the LIFO (Last In, First Out) method is used, otherwise
     * FIFO (First In, First Out) is used
     */
    private int lifoMode = 0;
    private int poolSize = 5;
    ExecutorService executor = null;
    /***
     * the pending tasks; taken from the front (FIFO) or the back (LIFO)
     * depending on lifoMode
     */
    private LinkedList<ThreadPoolTask> taskQueue = null;

    public ThreadPoolManager() {

        executor = Executors.newFixedThreadPool(poolSize);
        taskQueue = new LinkedList<ThreadPoolTask>();

    }

    final ThreadPoolTask takeTask() {

        ThreadPoolTask task = null;

        synchronized (this.taskQueue) {

            if (this.taskQueue.size() > 0) {
                if (lifoMode == 0) {
                    // FIFO
                    task = this.taskQueue.removeFirst();
                } else {
                    // LIFO
                    task = this.taskQueue.removeLast();
                }
            }
        }

        return task;
    }

    /***
     * the main pool run() method
     */
    static class PoolRunnable implements Runnable {
        final ThreadPoolManager manager;
        final ExecutorService executor;

        private PoolRunnable(ThreadPoolManager manager) {
            this.manager = manager;
            this.executor = manager.executor;
        }

        @Override
        public void run() {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    // take the next task from the queue
                    ThreadPoolTask task = manager.takeTask();
                    if (task == null) {
                        try {
                            Thread.sleep(200);

                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    } else {
                        executor.execute(task);
                    }
                }
            } finally {
                executor.shutdown();
            }
        }
    }

    /**
     * 开始线程池管理
     */
    public final void start() {
        if (this.thread == null) {
            this.thread = new Thread(new PoolRunnable(this));
            this.thread.start();
        }
    }

    /**
     * 添加任务
     */
    public final void addTask(ThreadPoolTask task) {
        synchronized (this.taskQueue) {
            this.taskQueue.addLast(task);
        }
    }

    /**
     * 停止任务
     */
    public final void stop() {
        if (this.thread != null) {
            this.thread.interrupt();
            this.thread = null;
            executor = Executors.newFixedThreadPool(poolSize);
        }
    }
}
