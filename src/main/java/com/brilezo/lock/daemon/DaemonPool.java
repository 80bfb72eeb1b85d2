/*
 * Runs TaskHandler callbacks on a small set of daemon DaemonWorker threads. submit first hands a
 * task straight to an idle worker; otherwise it parks it in a shared, optionally capped queue,
 * from which workers pull through takeRunner when they finish a task or find their own queue
 * empty. Task.state tracks each task from new through queued, running and finished, and the cap
 * logic uses it to pick what may be dropped. shutdown empties the queue and stops every worker,
 * after which submit returns null.
 */
package com.brilezo.lock.daemon;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;

/**
 * 守护线程池
 * 
 */
public final class DaemonPool implements TaskSupplier {
    private int maxRunners = 12;

    /**
     * Shared FIFO of tasks no worker has accepted yet, guarded by its own monitor; null after
     * shutdown.
     */
    private ArrayList<Task> taskQueue;

    private ArrayList<DaemonWorker> workers;

    /**
     * Two workers and no cap on waiting tasks.
     */
    public DaemonPool() {
        this(2, -1);
    }

    /**
     * One worker with a cap of 12 waiting tasks.
     */
    public DaemonPool(byte mode) {
        this(1, 12);
    }

    /**
     * Worker count is clamped to 1..4, a cap from 0 to 2 is raised to 3 and a negative cap means
     * none; (6, 1) gives four workers and a cap of 3, (2, -1) two workers and no cap.
     */
    public DaemonPool(int threadNum, int loopNum) {
        maxRunners = loopNum;
        if (maxRunners < 3 && maxRunners >= 0) {
            maxRunners = 3;
        }

        if (threadNum > 4) {
            threadNum = 4;
        }
        if (threadNum <= 0) {
            threadNum = 1;
        }

        if (AppFeatures.debugLog) {
            FileLogger.info("Sam", "***** create Thread pool:");
            FileLogger.info("Sam", "*   Thread num:" + threadNum);
            FileLogger.info("Sam", "*     loop num:" + loopNum);
        }

        workers = new ArrayList<DaemonWorker>(threadNum);
        if (maxRunners > 0) {
            taskQueue = new ArrayList<Task>(maxRunners << 1);
        } else {
            taskQueue = new ArrayList<Task>();
        }
        // Each DaemonWorker starts its thread in its constructor, so the workers are already
        // running when this constructor returns.
        fillWorkers(threadNum);
    }

    private void fillWorkers(int threadNum) {
        for (int i = 0; i < threadNum; i++) {
            DaemonWorker runner = new DaemonWorker(this);
            workers.add(runner);
        }
    }

    @Override
    public final int pendingCount() {
        return taskQueue.size();
    }

    /**
     * Returns the task, or null if building or queuing it throws, which is what happens after
     * shutdown has nulled the lists.
     */
    public final Task submit(TaskArgs args, String name, TaskHandler handler) {
        try {
            Task mTask = new Task();
            mTask.handler = handler;
            mTask.args = args;
            mTask.name = name;
            synchronized (workers) {
                int size = workers.size();
                for (int i = 0; i < size; i++) {
                    DaemonWorker runner = workers.get(i);
                    // A worker counts as idle once its loop found nothing to run; enqueue can
                    // still refuse when that worker's bounded queue is full or it is stopping, and
                    // then the next worker is tried.
                    if (runner.isIdle() && runner.enqueue(mTask)) {
                        return mTask;
                    }
                }
            }

            synchronized (taskQueue) {
                // Tasks waiting here were never handed to a worker and are still in state 0, so
                // this pass drops the oldest of them. The new task is added regardless of the cap.
                if (maxRunners > 0 && taskQueue.size() >= maxRunners) {
                    if (AppFeatures.debugLog) {
                        FileLogger.debug("loop", ">>>> DaemonPool is up max runners,so remove the first one before insert a new one.");
                        FileLogger.debug("loop", ">>>> DaemonPool mMaxLoopNum:" + maxRunners);
                        FileLogger.debug("loop", ">>>> DaemonPool try to clear invalid run");
                    }
                    ArrayList<Task> remList = new ArrayList<Task>();
                    // The break limits removal to one task per call, and when every queued task is
                    // in state 1 or 2 nothing is dropped.
                    for (Task task : taskQueue) {
                        // keep tasks that are queued on a worker (1) or running (2)
                        if (task.state != 1 && task.state != 2) {
                            FileLogger.debug("loop", ">>>> DaemonPool remove the run:" + task.name);
                            remList.add(task);
                            break;
                        }
                    }
                    if (remList.size() > 0) {
                        taskQueue.removeAll(remList);
                    }
                }
                taskQueue.add(mTask);
            }
            return mTask;
        } catch (Exception exp) {
            return null;
        }
    }

    /**
     * Only reaches tasks still in the pool's queue; a task already handed to a worker's own queue
     * will still run.
     */
    public final void removeTask(Task task) {
        if (taskQueue != null) {
            synchronized (taskQueue) {
                if (taskQueue.size() > 0)
                    taskQueue.remove(task);
            }
        }
    }

    /**
     * Takes the oldest waiting task. enqueue runs outside the queue lock, and a task the worker
     * rejects is put back at the head of the queue.
     */
    @Override
    public final boolean takeRunner(DaemonWorker worker) {
        if (taskQueue != null) {
            Task task = null;
            synchronized (taskQueue) {
                if (taskQueue.size() > 0) {
                    task = taskQueue.remove(0);
                }
            }

            if (task != null) {
                boolean isr = worker.enqueue(task);
                if (!isr) {
                    ArrayList<Task> queue = taskQueue;
                    if (queue != null) {
                        synchronized (queue) {
                            queue.add(0, task);
                        }
                    }
                }
                // The result tells the worker's nextTask whether its own queue now holds a task;
                // false makes the worker wait.
                return isr;
            }
        }
        return false;
    }

    /**
     * The queue is nulled before the workers are stopped, so a worker calling takeRunner meanwhile
     * finds nothing; an exception from stopping one worker does not keep the others from being
     * stopped.
     */
    public final void shutdown() {
        synchronized (taskQueue) {
            taskQueue.clear();
        }
        taskQueue = null;
        synchronized (workers) {
            for (int i = 0; i < workers.size(); i++) {
                try {
                    DaemonWorker runner = workers.get(i);
                    runner.stop();
                } catch (Exception exp) {

                }
            }
            workers.clear();
        }
        workers = null;
    }
}
