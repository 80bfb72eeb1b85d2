/*
 * Binder that gives bound clients the DownLoadApkService instance through its service field.
 */
package com.telmerex.flocker.settings;

import android.os.Binder;

public final class DownloadServiceBinder extends Binder {

    final DownLoadApkService service;

    public DownloadServiceBinder(DownLoadApkService service) {
        this.service = service;
    }

}
