package com.brilezo.lock.sync;

import com.brilezo.lock.download.DownloadTask3;
import com.brilezo.lock.download.ProgressCallback;

final class NoopProgressListener implements ProgressCallback {

	@Override
	public void onProgress(DownloadTask3 req,long downloadedBytes, long total) {

	}

}
