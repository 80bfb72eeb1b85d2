/*
 * Holds the resource id of one icon download queued by DiySceneIconLoader. Its entry in
 * runningTasks counts toward the two-download cap, and it serves as the request's progress
 * listener.
 */
package com.brilezo.lock.diyscence1;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.ProgressCallback;

final class DiySceneIconTask implements ProgressCallback {
    String resid;

    DiySceneIconTask(String resid) {
        this.resid = resid;
        if(AppFeatures.debugLog) FileLogger.info("msg","onDownTaskEnd create resid:" + resid);
    }

    // Icon download progress is ignored.
    @Override
    public final void onProgress(DownloadRequest task, long count, long length) {
    }
}
