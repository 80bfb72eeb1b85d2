/*
 * Counts finished components for a DiySceneDownloader, updating its progress and starting the zip
 * stage once all pending components are done.
 */
package com.telmerex.flocker.settings.diydown;

/**
 * 处理组件下载过程中回调事件
 */
final class SceneDownloadListener implements com.brilezo.lock.diyscence1.DiyDownloadListener {
    final DiySceneDownloader owner;

    /**
     * Creates a new listener to handle events for supplied <tt>owner</tt>.
     */
    SceneDownloadListener(DiySceneDownloader owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgress(long size, long total) {
    }

    @Override
    public final void onFinished(boolean successed) {
        if (successed) {
            // A zero unitSize from the integer split is raised to 1 so the counting and the
            // division below still work.
            if (owner.unitSize == 0) {
                owner.unitSize = 1;
            }

            // 单个组件下载成功
            owner.downloadedSize += owner.unitSize;
            // Example: pendingCount 3 and unitSize 33333; after the third success, 99999 / 33333 =
            // 3, which starts the zip.
            if (owner.pendingCount == (owner.downloadedSize / owner.unitSize)) {
                owner.handleState(DiySceneDownloader.state_xml_ok_and_finished);
            }
            owner.reportProgress(owner.downloadedSize, owner.totalSize);
        } else {
            owner.reportError("组件下载失败，组件resid 为 " + owner.resIds.get(owner.pendingCount)); // 组件下载失败
        }
    }

    @Override
    public final void onCancelled() {
    }
}
