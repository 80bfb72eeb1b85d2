package com.brilezo.lock.diyscence1;

/**
 * Registered per resource id through DiySceneDownloader.addListener and looked up on each
 * callback.
 */
public interface DiyDownloadListener {

    /**
     * notify the scene ele's download progress
     */
    void onProgress(long current, long total);

    /**
     * notify that the scene ele's download has ended
     */
    void onFinished(boolean succeeded);

    /**
     * called after the download tasks have been queued and started
     */
    void onCancelled();
}
