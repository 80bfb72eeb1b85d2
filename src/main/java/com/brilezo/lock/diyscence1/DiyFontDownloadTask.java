/*
 * Downloads one font archive on its own thread and reports to every listener registered for that
 * font in DiyFontDownloader. run builds a DownloadRequest whose key is the font string and whose
 * file goes into the fonts directory under the key's last path segment. It then starts a
 * MultiDownManager with this object as both the progress and the completion callback. On
 * completion the archive is unzipped into the fonts directory, with up to three tries. finish
 * notifies the listeners, drops their registrations and this task's running entry, then lets
 * DiyFontDownloader start the next queued font. releaseDownloader stops and drops the manager on
 * each end path.
 */
package com.brilezo.lock.diyscence1;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.MultiDownManager;
import com.brilezo.lock.download.PieceRecord;
import com.brilezo.lock.download.ProgressCallback;
import com.brilezo.lock.download.TaskCallback;
import com.brilezo.lock.resource2.SceneResources;

import java.io.File;
import java.util.Iterator;
import java.util.List;

final class DiyFontDownloadTask implements TaskCallback, ProgressCallback, Runnable {
    MultiDownManager downloader;
    String fontName;

    /**
     * fontName is the running-task key in DiyFontDownloader and also the suffix matched against
     * listener keys.
     */
    public DiyFontDownloadTask(String font) {
        fontName = font;
    }

    private void drainListeners() {
        List<DiyFontDownloadListener> listeners = DiyFontDownloader.listenersFor(fontName);
        if (listeners != null && listeners.size() > 0) {
            Iterator<DiyFontDownloadListener> itr = listeners.iterator();
            while (itr.hasNext()) {
                itr.next();
            }
        }
    }

    /**
     * Reports the result to every listener matched by suffix. The listeners come from a copied
     * list, and this method is not synchronized, so the callbacks run without holding the
     * downloader lock.
     */
    private void finish(boolean result) {
        List<DiyFontDownloadListener> listeners = DiyFontDownloader.listenersFor(fontName);
        DiyFontDownloadListener listener;
        if (listeners != null && listeners.size() > 0) {
            Iterator<DiyFontDownloadListener> itr = listeners.iterator();
            while (itr.hasNext()) {
                listener = itr.next();
                listener.onFinished(result);
            }
        }
        // 无论成功与否结果，都要释放相关资源
        DiyFontDownloader.removeFontsEndingWith(fontName);
        DiyFontDownloader.removeTask(fontName);
        // 从队列中去除当前任务，然后再启动一个任务，此处和上面的顺序不可颠倒
        DiyFontDownloader.processQueue();
    }

    /**
     * The field is nulled after stopping, so a later call on another end path does nothing.
     */
    private void releaseDownloader() {
        if (downloader != null) {
            downloader.stopAndDelete();
            downloader = null;
        }
    }

    /**
     * Forwards only the bytes written so far; contentLength is used just for the debug log.
     */
    @Override
    public final void onProgress(DownloadRequest task, long totalLengthWriten, long contentLength) {
        List<DiyFontDownloadListener> listeners = DiyFontDownloader.listenersFor(fontName);
        DiyFontDownloadListener listener;
        if (listeners != null && listeners.size() > 0) {
            Iterator<DiyFontDownloadListener> itr = listeners.iterator();
            while (itr.hasNext()) {
                listener = itr.next();
                if (AppFeatures.debugLog)
                    FileLogger.debug(DiyFontDownloader.logTag, "onReceiveByte count:" + totalLengthWriten + ", length:" + contentLength);
                listener.onProgress(totalLengthWriten);
            }
        }
    }

    @Override
    public final void onTaskFinished(DownloadRequest task, boolean result, boolean notify) {
        try {
            if (AppFeatures.debugLog)
                FileLogger.debug(DiyFontDownloader.logTag, "onDownTaskEnd result:" + result + ", ttf:" + task.name);
            // A false result skips the unzip and reports failure after releasing the manager.
            if (result) {
                // task.filePath is the target set in run: the fonts directory plus the key's last
                // segment.
                File file = new File(task.filePath);
                String fontsDir = SceneResources.getFontsDir();
                String fileName = file.getName();
                if (file.exists()) {
                    File fontUrl = new File(fontsDir);
                    if (!fontUrl.exists()) {
                        fontUrl.mkdirs();
                    }
                    // 当解压失败的时候，尝试三次
                    boolean unzipResult = false;
                    // count is pre-incremented in the loop test, so the body runs for counts 1, 2
                    // and 3 and the loop stops after the third failure. A success on the first try
                    // ends the loop with count 1.
                    byte count = 0;
                    while (!unzipResult && (++count) <= 3) {
                        // Any Throwable from the unzip, Errors included, only counts as a failed
                        // try.
                        try {
                            // 解压字体压缩包到指定目录
                            FileUtils.unzip(fontsDir + fileName, fontsDir);
                            unzipResult = true;
                        } catch (Throwable t) {
                        }
                    }
                    if (AppFeatures.debugLog) {
                        FileLogger.debug(DiyFontDownloader.logTag, "解压结果：" + unzipResult);
                        FileLogger.debug(DiyFontDownloader.logTag, "解压目录：" + fontsDir);
                    }
                    // On failure the archive is deleted too, so no partial archive stays in the
                    // fonts directory.
                    if (!unzipResult) {
                        PieceRecord.deleteTempFile(task);
                        FileUtils.deleteQuietly(file);
                        // 释放相关资源
                        releaseDownloader();
                        finish(false);
                    } else {
                        PieceRecord.deleteTempFile(task);
                        // 先删除临时文件，然后回调表給UI，最后再删除缓存文件，因为可能需要解压
                        finish(true);
                        FileUtils.deleteQuietly(file);
                        // 释放相关资源
                        releaseDownloader();
                    }
                } else {
                    if (AppFeatures.debugLog)
                        FileLogger.debug(DiyFontDownloader.logTag, "Down diy res fileName unexist:" + fileName);
                    PieceRecord.deleteTempFile(task);
                    // 释放相关资源
                    releaseDownloader();
                    finish(false);
                }
            } else {
                // 释放相关资源
                releaseDownloader();
                finish(false);
            }
        } catch (Exception e) {
            // Catches exceptions from the file handling and from listener callbacks, and tells the
            // listeners false.
            FileLogger.error(e);
            // 解压条例下读出异常的时候
            finish(false);// 下载失败
            // 释放相关资源
            releaseDownloader();
            e.printStackTrace();
        }

    }

    /**
     * Runs on the thread started by DiyFontDownloader.processQueue, which has already put this
     * task in runningTasks.
     */
    public void run() {
        try {
            downloader = new MultiDownManager();
            DownloadRequest downloadTask = new DownloadRequest();
            downloadTask.key = fontName;
            // 第一步获得文件路径
            String destFileName = downloadTask.key;
            // Keeps only the text after the last slash: a key of a/b/foo.zip gives foo.zip. A key
            // with no slash is used whole.
            int lastSlash = destFileName.lastIndexOf("/");
            if (lastSlash >= 0) {
                destFileName = destFileName.substring(lastSlash + 1);
            }
            File curProductFileName = FlockerUtils.getOrCreateDir(SceneResources.getFontsDir());
            downloadTask.filePath = new File(curProductFileName, destFileName).getAbsolutePath();
            downloadTask.maxTries = 2;
            // 设置下载所需要的东西
            downloadTask.name = destFileName;
            // The same object is the listener on the request and on the manager, so progress and
            // completion both arrive here.
            downloadTask.listener = this;
            downloadTask.taskId = 1;
            downloader.setKeepRunning(true);
            downloader.addTask(downloadTask, false, false);
            downloader.setListener(this);
            downloader.startDownloading();
            drainListeners();
        } catch (Exception e) {
            // A failure during setup still goes through finish, so the font leaves runningTasks
            // and the queue moves on.
            FileLogger.error(e);
            // 释放相关资源
            releaseDownloader();
            finish(false);
            e.printStackTrace();
        }
    }

}
