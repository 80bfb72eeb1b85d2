package com.brilezo.lock.object.callback;

/**
 * Receives progress changes as a single int.
 */
public interface ProgressCallback {

    /**
     * this method will be called when progress changed
     */
    void onProgress(int progress);
}
