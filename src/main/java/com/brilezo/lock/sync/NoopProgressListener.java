/*
 * Progress listener that ignores every update, given to downloads whose progress is not tracked.
 */
package com.brilezo.lock.sync;

import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.ProgressCallback;

final class NoopProgressListener implements ProgressCallback {

	@Override
	public void onProgress(DownloadRequest req,long downloadedBytes, long total) {

	}

}
