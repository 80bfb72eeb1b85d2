package com.brilezo.lock.task;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the app's named timed tasks and runs those that have come due. The lock life service calls
 * {@link #runDueTasks()} from its periodic tick.
 */
public final class TaskManager {
	private static TaskManager instance;

	private final Map<String, Task> tasks = new LinkedHashMap<String, Task>();
	private final Map<Task, TaskCallback> callbacks = new LinkedHashMap<Task, TaskCallback>();

	private TaskManager() {
	}

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	/**
	 * Register a task under its name; it replaces a task of the same name. A task that was never
	 * armed is armed now.
	 */
	public synchronized void addTask(Task task, TaskCallback callback) {
		Task old = tasks.put(task.getName(), task);
		if (old != null) {
			callbacks.remove(old);
		}
		callbacks.put(task, callback);
		if (task.nextRunTime < 0) {
			task.save();
		}
	}

	public synchronized Task findTask(String name) {
		return tasks.get(name);
	}

	public synchronized void removeTask(String name) {
		Task task = tasks.remove(name);
		if (task != null) {
			callbacks.remove(task);
		}
	}

	synchronized void forget(Task task) {
		if (tasks.get(task.getName()) == task) {
			removeTask(task.getName());
		}
	}

	/**
	 * Cancel every task and empty the manager.
	 */
	public synchronized void cancelAll() {
		for (Task task : tasks.values()) {
			task.cancelled = true;
		}
		tasks.clear();
		callbacks.clear();
	}

	/**
	 * Run the callback of each task that has come due, then keep each one that has runs left.
	 */
	public void runDueTasks() {
		long now = SystemClock.elapsedRealtime();
		List<Task> due = new ArrayList<Task>();
		synchronized (this) {
			for (Task task : tasks.values()) {
				if (task.isDue(now)) {
					due.add(task);
				}
			}
		}
		for (Task task : due) {
			TaskCallback callback;
			synchronized (this) {
				callback = callbacks.get(task);
				if (callback == null) {
					continue;
				}
				if (!task.advance(now)) {
					forget(task);
				}
			}
			try {
				callback.onExecute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
