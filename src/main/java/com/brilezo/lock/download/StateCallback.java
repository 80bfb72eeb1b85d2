/*
 * Receives a download entry's active state, last-task flag and byte count.
 */
package com.brilezo.lock.download;

public interface StateCallback {
    void onStateChanged(boolean active, DownloadEntry task, boolean lastTask, long downloadBytes);
}
