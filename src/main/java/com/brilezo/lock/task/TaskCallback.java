package com.brilezo.lock.task;

/**
 * Work run by {@link TaskManager} each time its {@link Task} comes due.
 */
public interface TaskCallback {
	void onExecute();
}
