/*
 * Download listener that routes each finished request to the DownloadResultCallback registered
 * under its tag by TaskScheduler.enqueueRequest.
 */
package com.brilezo.lock.sync;

import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.TaskCallback;

final class RequestResultDispatcher implements TaskCallback {

	@Override
	public void onTaskFinished(DownloadRequest request, boolean isSucceeded, boolean retryable) {
		if (request.tag != null && TaskScheduler.pendingCallbacks != null){
			try {
				String requestTag = (String)request.tag;
				// The entry is removed before the call, so each callback fires at most once; a
				// request with no tag or no entry is ignored, and a non-String tag throws into the
				// catch.
				DownloadResultCallback action  = TaskScheduler.pendingCallbacks.get(requestTag);
				TaskScheduler.pendingCallbacks.remove(requestTag);
				if(action != null){
					action.onResult(isSucceeded,request.taskId,request.filePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
