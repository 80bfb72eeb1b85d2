/*
 * Turns a scene id into a download of its package file and passes the download manager's callbacks
 * on to one shared progress listener. The entry methods read the url, version name and size from
 * UpdateTimer into a SceneDownloadTask, then pass it with a state code to handleDownloadState,
 * which queues, cancels or installs. Each queued request carries its task in tag, so onProgress
 * and onTaskFinished recover the scene id from it. One instance is shared through getInstance, and
 * the listener set by downloadSceneWithListener receives every later callback.
 */
package com.telmerex.flocker.settings.diydown;

import android.content.Context;
import android.text.TextUtils;

import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.JpgZipParser;
import com.brilezo.lock.download.MultiDownManager;
import com.brilezo.lock.download.ProgressCallback;
import com.brilezo.lock.download.TaskCallback;
import com.brilezo.lock.prefs.UpdateTimer;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.log.PackageUtils;

import java.io.File;

public final class SceneDownloader implements TaskCallback, ProgressCallback {

    private static SceneDownloader sInstance = null;
    private SceneDownloadProgressListener listener;
    private Context context;
    /**
     * Created on demand by startDownload and set back to null when a download is cancelled, so it
     * may be null between uses.
     */
    public MultiDownManager downloader;

    /**
     * Creates the shared instance on the first call.
     */
    public static SceneDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new SceneDownloader();
        }
        return sInstance;
    }

    /**
     * Queues one request without starting it. The URL is the key, the tag carries the task back to
     * the callbacks, and the file goes into the Down directory, named after the last URL segment
     * plus .te; a URL ending in /pack7 saves as pack7.te. Up to two tries are allowed.
     */
    private void startDownload(SceneDownloadTask task) {
        if (downloader == null) {
            downloader = new MultiDownManager();
        }

        DownloadRequest downloadTask = new DownloadRequest();

        downloadTask.tag = task;
        downloadTask.key = task.url;

        String fileName = task.url.substring(task.url.lastIndexOf("/") + 1, task.url.length())
                + ".te";

        File dir = FlockerUtils.getOrCreateDir("/DockLock_Full/Down/");
        downloadTask.filePath = new File(dir, fileName).getAbsolutePath();
        downloadTask.maxTries = 2;

        downloadTask.name = task.fileName;

        downloadTask.listener = this;

        downloader.addTask(downloadTask, true);
        downloader.setListener(this);
    }

    /**
     * States -1, 2 and 4 start the download, 0 and 1 cancel it, and 3 installs the finished
     * package; any other value does nothing.
     */
    private void handleDownloadState(SceneDownloadTask task, int state) {
        switch (state) {
            case -1:
            case 2:
            case 4:
                // Without a URL or a file name, nothing is queued and no listener is called.
                if (TextUtils.isEmpty(task.url) || TextUtils.isEmpty(task.fileName))
                    return;

                startDownload(task);
                if (downloader != null) {
                    downloader.startDownloading();
                    if (listener != null) {
                        listener.onDownloadReady(task.sceneId,
                                task.fileName);
                    }
                }
                break;
            case 0:
            case 1:
                // Queues the task, then stops the manager, deletes its downloads and drops it, so
                // the next start builds a fresh manager.
                startDownload(task);
                downloader.stopAndDelete();
                downloader = null;
                if (listener != null) {
                    listener.onStateChanged(task.sceneId);
                }
                break;

            case 3:
                File dir = FlockerUtils.getOrCreateDir("/DockLock_Full/Down/");
                // Installs the file in the Down directory named after the task's version name with
                // .apk appended.
                File file = new File(dir, task.fileName + ".apk");
                PackageUtils.installApk(context, file);
                break;
        }
    }

    /**
     * Builds the task from the stored update info, runs it through state 0, then flushes the
     * timer.
     */
    public final void downloadScene(Context context, int sceneId) {

        SceneDownloadTask task = new SceneDownloadTask(this);
        UpdateTimer timer = new UpdateTimer(context);

        task.sceneId = sceneId;
        task.url = timer.getDownloadUrl(sceneId);
        task.fileName = timer.getVersionName(sceneId);
        task.size = timer.getSize(sceneId);

        handleDownloadState(task, 0);
        timer.flush();
    }

    /**
     * Replaces the shared listener, then starts the download through state -1.
     */
    public final void downloadSceneWithListener(Context context, int sceneId, SceneDownloadProgressListener listener) {
        this.listener = listener;
        SceneDownloadTask task = new SceneDownloadTask(this);
        UpdateTimer timer = new UpdateTimer(context);

        task.sceneId = sceneId;
        task.url = timer.getDownloadUrl(sceneId);
        task.fileName = timer.getVersionName(sceneId);
        task.size = timer.getSize(sceneId);

        handleDownloadState(task, -1);
    }

    @Override
    public void onProgress(DownloadRequest task, long current, long totalSize) {
        SceneDownloadTask sceneTask = (SceneDownloadTask) task.tag;
        if (totalSize != 0) {
            // Percent done, computed in long before the cast; 512 of 2048 bytes gives 25. A zero
            // total skips the report.
            int progress = (int) (current * 100 / totalSize);
            if (listener != null) {
                listener.onProgress(sceneTask.sceneId, progress);
            }

        }
    }

    @Override
    public void onTaskFinished(DownloadRequest task, boolean success, boolean doNext) {
        // A downloaded file is converted by JpgZipParser and then renamed by cutting its last
        // extension, so a path ending in name.ext becomes name. A null result from the conversion
        // is reported as failure.
        if (success) {
            File newFile = JpgZipParser.jpgToZip(new File(task.filePath), "te");
            success = newFile != null;
            if (success) {
                String result = newFile.getAbsolutePath();
                result = result.substring(0, result.lastIndexOf("."));
                if (newFile.exists()) {
                    newFile.renameTo(new File(result));
                }
            }
        }
        SceneDownloadTask sceneTask = (SceneDownloadTask) task.tag;
        if (listener != null) {
            listener.onDownloadFinished(sceneTask.sceneId, success);
        }

    }

}
