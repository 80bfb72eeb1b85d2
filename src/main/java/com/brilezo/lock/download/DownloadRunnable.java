/*
 * Runs the setup phase of a MultiDownTask on its own thread. It builds a PieceRecord for the URL
 * and target path, then branches on the record's loaded flag: it either resumes from the saved
 * pieces or probes the server with a HEAD request, lays out pieces when a length is known, and
 * starts the downloads through startTasks. All state lives in fields of the shared task, which
 * this code reads and writes directly. The task's stopped flag is checked before starting and
 * before any failure is reported, and failures go to the task's StateCallback, either directly
 * with the URL-error flag set or through handleFailure.
 */
package com.brilezo.lock.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

final class DownloadRunnable implements Runnable {
    final MultiDownTask task;

    DownloadRunnable(MultiDownTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            if (task.stopped) {
                return;
            }
            // A fresh PieceRecord is built on every run, keyed by URL, target path and ipMode.
            // downloadedSize is reset to zero so that the resume branch can take the real figure
            // from the record.
            task.pieceStore = new PieceRecord(task.request.request.key, task.request.request.filePath, task.request.ipMode);
            task.downloadedSize = 0;
            ProgressCallback progressCallback = task.request.request.listener;
            // An unloaded record means a new download, so the server is probed first; a loaded
            // record takes the resume branch further down.
            if (!task.pieceStore.loaded) {
                try {
                    task.httpClient = task.createHttpClient();
                    task.fetchContentLength(task.httpClient);
                    // fetchContentLength sets multiThreaded only when the server reports a
                    // positive Content-Length. In that case the pieces are laid out from that
                    // length, the size stored in request.priority and threadCount, and saved
                    // before any piece starts.
                    if (task.multiThreaded) {
                        task.pieceStore.initPieces(task.contentLength, task.request.priority, task.threadCount);
                        task.pieceStore.saveProgress();
                    } else {
                        // A null pieceStore is how startTasks, onPieceDone and onPieceProgress
                        // recognise the single-stream mode.
                        task.pieceStore = null;
                    }
                    task.startTasks();
                    if (progressCallback != null) {
                        progressCallback.onProgress(task.request.request, task.downloadedSize, task.contentLength);
                    }
                }
                catch (ClientProtocolException clientProtocolException) {
                    FileLogger.error(clientProtocolException);
                    clientProtocolException.printStackTrace();
                    if (!task.stopped && task.callback != null) {
                        task.callback.onStateChanged(false, task.request, true, task.bytesReceived);
                    }
                }
                catch (IllegalArgumentException illegalArgumentException) {
                    FileLogger.error(illegalArgumentException);
                    illegalArgumentException.printStackTrace();
                    if (!task.stopped && task.callback != null) {
                        task.callback.onStateChanged(false, task.request, true, task.bytesReceived);
                    }
                }
                catch (FileNotFoundException fileNotFoundException) {
                    FileLogger.error(fileNotFoundException);
                    try {
                        if (!task.stopped) {
                            String str = task.request.request.filePath;
                            task.file = new File(str);
                            if (!task.file.exists()) {
                                if (!task.file.getParentFile().exists()) {
                                    task.file.getParentFile().mkdirs();
                                }
                                task.file.createNewFile();
                            }
                            task.startTasks();
                            if (progressCallback != null) {
                                progressCallback.onProgress(task.request.request, task.downloadedSize, task.contentLength);
                            }
                        }
                    }
                    catch (Exception exception) {
                        FileLogger.error(exception);
                        exception.printStackTrace();
                        if (!task.stopped) {
                            task.handleFailure();
                        }
                    }
                }
                catch (IOException iOException) {
                    FileLogger.error(iOException);
                    iOException.printStackTrace();
                    if (!task.stopped) {
                        task.handleFailure();
                    }
                }
                catch (Exception exception) {
                    FileLogger.error(exception);
                    exception.printStackTrace();
                    if (!task.stopped) {
                        task.handleFailure();
                    }
                }
            } else {
                try {
                    // A record that is already complete is reported as success without any network
                    // request.
                    if (task.pieceStore.isComplete()) {
                        if (task.callback != null) {
                            task.callback.onStateChanged(true, task.request, false, task.downloadedSize);
                        }
                    } else {
                        // Sizes come from the saved record, and multiThreaded is forced on because
                        // a record implies a piece layout. refillPieces prepares the remaining
                        // pieces before the progress callback fires and startTasks runs.
                        task.multiThreaded = true;
                        task.downloadedSize = task.pieceStore.getDownloadedSize();
                        task.contentLength = task.pieceStore.getTotalSize();
                        task.pieceStore.refillPieces();
                        if (progressCallback != null) {
                            progressCallback.onProgress(task.request.request, task.downloadedSize, task.contentLength);
                        }
                        task.startTasks();
                    }
                }
                catch (Exception exception) {
                    FileLogger.error(exception);
                    exception.printStackTrace();
                    if (AppFeatures.DEBUG) {
                        FileLogger.debug("http", "===startDownThread err:" + exception);
                    }
                    if (!task.stopped) {
                        task.handleFailure();
                    }
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            FileLogger.error(exception);
            exception.printStackTrace();
            if (AppFeatures.DEBUG) {
                FileLogger.debug("http", "===startDownThread err:" + exception);
            }
            if (!task.stopped) {
                task.handleFailure();
            }
        }
    }
}
