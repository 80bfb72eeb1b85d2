/*
 * Plain package-private holder for one download's error code, finished flag, status, progress and
 * last update time, plus its owning service.
 */
package com.telmerex.flocker.settings;

/**当前下载任务的状态*/
final class DownloadTaskState {

    final DownLoadApkService service;

    int errorCode;

    boolean finished;

    int status;
    long lastUpdateTime;
    int progress;

    DownloadTaskState(DownLoadApkService service) {
        this.service = service;
    }

}
