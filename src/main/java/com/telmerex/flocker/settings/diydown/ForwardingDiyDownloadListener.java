/*
 * Default status listener for every downloader the manager creates: each event goes to the
 * manager's static listener when one is set. Errors and finishes also remove the plan's entry from
 * the task map, so a later start builds a new downloader.
 */
package com.telmerex.flocker.settings.diydown;

final class ForwardingDiyDownloadListener implements DiyDownloadListener {
    @Override
    public final void onStart(String planName) {
        if (DiyDownloadManager.listener != null)
            DiyDownloadManager.listener.onStart(planName);

    }

    @Override
    public final void onProgress(String planName, int percent) {
        if (DiyDownloadManager.listener != null)
            DiyDownloadManager.listener.onProgress(planName, percent);
    }

    @Override
    public final void onError(String planName, String msg) {
        if (DiyDownloadManager.listener != null)
            DiyDownloadManager.listener.onError(planName, msg);
        DiyDownloadManager.removeTask(planName);
    }

    @Override
    public final void onFinish(String planName, boolean isZipDownload) {
        if (DiyDownloadManager.listener != null)
            DiyDownloadManager.listener.onFinish(planName, isZipDownload);
        DiyDownloadManager.removeTask(planName);
    }

}
