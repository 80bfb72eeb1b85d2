/*
 * Runnable that calls resume on one ShareDiyUploader when an executor runs it.
 */
package com.telmerex.flocker.settings.diydown;

final class DownloadStartTask implements Runnable {

	final ShareDiyUploader task;

	DownloadStartTask(ShareDiyUploader task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.resume();
	}
	
}
