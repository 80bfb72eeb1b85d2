/*
 * Owns one daemon WorkerThread and a fair queue of at most 10 tasks. The queue's monitor
 * coordinates the work: enqueue offers a task and wakes the thread, nextTask polls the queue or
 * pulls from the TaskSupplier and otherwise waits, and stop sets the flag and wakes the thread so
 * nextTask returns null.
 */
package com.brilezo.lock.daemon;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 守护线程
 */
public final class DaemonWorker {
	
	private Thread t;
	BlockingQueue<Task> q = new ArrayBlockingQueue<Task>(10, true);
	boolean stopped = false;
	String threadname;
	TaskSupplier listener;
	/**
	 * 0 while waiting or between tasks, 1 while a handler runs; the pool reads it through isIdle.
	 */
	byte busy = 0;

	public DaemonWorker() {
		t = new WorkerThread(this);
		t.setName("DaemonThread-" + System.currentTimeMillis() + "-" + t.getId()); // make the
		// threads
		// ID staff
		t.setDaemon(true);
		t.start();
		threadname = t.getName();
	}

	public DaemonWorker(TaskSupplier listener) {
		this();
		this.listener = listener;
	}

	/**
	 * Holds q's monitor throughout; takeRunner re-enters it through enqueue, which Java's
	 * reentrant monitors allow, and the loop then polls the task just added.
	 */
	final Task nextTask() {
		Task runner = null;
		synchronized (q) {
			while (!stopped) {
				try {
					if (q.size() != 0)
						runner = q.poll();
					if (runner != null) {
						break;
					}
					if (listener != null && listener.pendingCount() > 0) {
						if (!listener.takeRunner(this)) {
							busy = 0;
							q.wait();
							continue;
						}
					} else {
						busy = 0;
						q.wait();
						continue;
					}
				} catch (Exception e) {
					FileLogger.logError("DaemoThread has a serious Exception in nextRunner()");
					FileLogger.error(e);
				}
			}

			if (stopped)
				runner = null;
		}
		return runner;
	}

	protected final boolean isIdle() {
		return busy == 0;
	}

	/**
	 * Non-blocking: offer fails once 10 tasks are queued, and a stopped worker returns false
	 * without touching the task's state.
	 */
	protected final boolean enqueue(Task task) {
		boolean result = false;
		try {
			synchronized (q) {
				if (!stopped) {
					result = q.offer(task);

					task.state = result ? (byte) 1 : (byte) 4;
					q.notifyAll();
				}
			}
		} catch (Throwable e) {
			FileLogger.logError("DaemoThread has a serious Exception in postRunner()");
			FileLogger.logError("DaemoThread run.name:" + task.name);
			FileLogger.error(e);
		}
		return result;
	}

	protected synchronized final void stop() {
		if (AppFeatures.debugLog)
			FileLogger.info("Sam", "***** stop Thread name: " + threadname);
		listener = null;
		stopped = true;
		synchronized (q) {
			q.notifyAll();
		}
		if (t != null) {
			try {
				q.clear();
				q = null;
				t.join(100);
			} catch (InterruptedException exp) {
			}
			t = null;
			if (AppFeatures.debugLog)
				FileLogger.info("Sam", "***** stoped Thread name: " + threadname);
		}
	}
}
