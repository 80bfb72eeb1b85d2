/*
 * Callback receiving a download's outcome, task id and file path.
 */
package com.brilezo.lock.sync;

public interface DownloadResultCallback {
	public void onResult(boolean success, int taskId, String filePath);
}
