/*
 * Receives a request's finish, with completed and last-task flags.
 */
package com.brilezo.lock.download;

public interface TaskCallback {
    void onTaskFinished(DownloadRequest task, boolean completed, boolean lastTask);
}
