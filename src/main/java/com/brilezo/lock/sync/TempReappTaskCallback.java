/*
 * Task callback that asks TaskScheduler for a position request when run.
 */
package com.brilezo.lock.sync;

import com.brilezo.lock.task.TaskCallback;

final class TempReappTaskCallback implements TaskCallback {

	@Override
	public void onExecute() {
		TaskScheduler.requestPosition();
	}

}
