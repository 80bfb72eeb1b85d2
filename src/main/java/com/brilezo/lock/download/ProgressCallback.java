package com.brilezo.lock.download;

/**
 * downBytes is the amount done so far out of totalBytes.
 */
public interface ProgressCallback {
    void onProgress(DownloadTask3 task, long downBytes, long totalBytes);
}
