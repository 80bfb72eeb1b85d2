/*
 * Runs on each firing of the repeating reapp task and, unless one exists, adds a non-repeating
 * temporary task that starts after 10 seconds, allows 3 retries two minutes apart and calls
 * TaskScheduler.requestPosition.
 */
package com.brilezo.lock.sync;

import com.brilezo.lock.task.ScheduledTask;
import com.brilezo.lock.task.TaskCallback;
import com.brilezo.lock.task.TaskManager;

final class ReappTaskCallback implements TaskCallback {

	@Override
	public void onExecute() {
		if (TaskManager.getInstance().findTask("task_request_temp_reapp_data") == null) {
			ScheduledTask scheduledTask = new ScheduledTask("task_request_temp_reapp_data");
			scheduledTask.setRepeating(false);
			scheduledTask.setMaxRetries(3);
			scheduledTask.setDelaySeconds(10);
			scheduledTask.setIntervalMillis(2 * 60 * 1000);
			scheduledTask.save();
			TaskManager.getInstance().addTask(scheduledTask, new TempReappTaskCallback());
		}
	}

}
