/*
 * Callbacks through which a plan download reports its start, percent progress, errors and
 * completion.
 */
package com.telmerex.flocker.settings.diydown;

public interface DiyDownloadListener {
    public void onStart(String planName);

    public void onProgress(String planName, int percent);

    public void onError(String planName, String msg);

    public void onFinish(String planName, boolean isZipDownload);
}
