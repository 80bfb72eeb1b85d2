/*
 * Receives a request's downloaded byte count and total byte count.
 */
package com.brilezo.lock.download;

public interface ProgressCallback {
    void onProgress(DownloadRequest task, long downBytes, long totalBytes);
}
