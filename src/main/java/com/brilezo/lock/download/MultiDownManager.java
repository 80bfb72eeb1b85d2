/*
 * Runs a queue of download entries one at a time. startDownloading starts a MultiDownTask for the
 * head of the queue, and the task reports back through onStateChanged. That method removes
 * finished entries, retries failures, moves an entry to another host when fallback is on, and then
 * starts the next entry. A host-list refresh hands the entry to ManagerCallback, which resumes the
 * same cycle. The tasks list, the runner and the stopped flag are shared by all these paths.
 */
package com.brilezo.lock.download;

import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;

/**
 * 下载资源的管理类
 */
public final class MultiDownManager implements StateCallback {

    /**
     * Downloads are refused when storage is low and the close-net preference is on. With the
     * Wi-Fi-only preference they need a Wi-Fi connection; otherwise they are allowed.
     */
    public static boolean canDownload() {
        if (FlockerUtils.isLowStorage() && FlockerPreferences.isCloseNetEnabled(FLockerApp.appContext)) { // 断网保护模式
            return false;
        } else if(FlockerPreferences.isConnectByWifi(FLockerApp.appContext)){ // 只允许wifi
            return AppUtils.isWifiConnected(FLockerApp.appContext);
        } else { // 其他情况
            return true;
        }
    }

    private boolean autoStart = false;
    ArrayList<DownloadEntry> tasks = new ArrayList<DownloadEntry>();
    MultiDownTask runner = null;
    TaskCallback listener;
    boolean stopped;
    DownloadEntry pendingTask = null;
    boolean keepRunning = false;

    /**
     * autoStart is false, so a new manager stays idle until startDownloading is called.
     */
    public MultiDownManager() {
        if (autoStart)
            startDownloading();
    }

    public final int getTaskCount() {
        // tasks is null after stopAndDelete, which counts as zero.
        if (tasks == null) {
            return 0;
        }
        synchronized (tasks) {
            return tasks.size();
        }
    }

    public final void setListener(TaskCallback listener) {
        this.listener = listener;
    }

    public final void addTask(DownloadRequest req) {
        addTask(req, true, false);
    }

    public final void addTask(DownloadRequest req, boolean ipMode) {
        addTask(req, true, ipMode);
    }

    /**
     * Keys are unique in the queue: an entry with the same key is removed before the new one is
     * added. If the running entry has that key, its request is swapped in place instead, so the
     * download in progress reports to the new request.
     */
    public final void addTask(DownloadRequest req, boolean cacheable, boolean ipMode) {
        if (TextUtils.isEmpty(req.key) || TextUtils.isEmpty(req.filePath))
            throw new IllegalArgumentException("The url or savepath is null or empty.");
        if (tasks.size() == 0) {
            tasks.add(new DownloadEntry(this, req, cacheable, ipMode));
        } else {
            if (runner != null && runner.request != null) {
                DownloadRequest taskRequest = runner.request.request;
                if (!req.key.equals(taskRequest.key)) {
                    removeTasksByUrl(req.key);
                    tasks.add(new DownloadEntry(this, req, cacheable, ipMode));
                } else {
                    runner.request.request = req;
                }
            } else {
                removeTasksByUrl(req.key);
                tasks.add(new DownloadEntry(this, req, cacheable, ipMode));
            }
        }
    }

    public final void removeTasksByUrl(String url) {
        try {
            if (tasks == null || tasks.size() == 0) {
                return;
            }
            // Walking backwards lets entries be removed without skipping the next one; errors are
            // logged and swallowed.
            for (int i = tasks.size() - 1; i >= 0; --i) {
                DownloadEntry task = tasks.get(i);
                if (task != null && task.request != null &&
                        task.request.key.equals(url)) {
                    tasks.remove(i);
                }
            }
        } catch (Exception e) {
            FileLogger.error(e);
            e.printStackTrace();
        }
    }

    public final void setKeepRunning(boolean value) {
        keepRunning = value;
    }

    @Override
    public final synchronized void onStateChanged(boolean result, DownloadEntry task,
                                                  boolean isUrlError, long statusCode) {
        try {
            if (AppFeatures.debugLog) {
                FileLogger.debug("http", "-----------onDownTaskEnd-----------");
            }
            if (AppFeatures.debugLog) {
                FileLogger.debug("http", "result " + result + "," + task.request.name + ",count="
                        + statusCode + ",isUrlError " + isUrlError + ",stop " + stopped);
            }

            // The runner that reported is cancelled and dropped before any new one is made.
            if (runner != null) {
                runner.cancel();
            }
            runner = null;

            // Success needs both a true result and a positive status code. A true result with
            // status 0 falls into the failure branch and, because result is true, is not retried
            // on the same host.
            if (result && statusCode > 0) { // 下载完成
                removeTasksByUrl(task.request.key);
                if (listener != null) {
                    listener.onTaskFinished(task.request, result, isUrlError);
                }
                if (task.cacheable) {
                    PieceRecord.deleteTempFile(task.request);
                }
            } else { // 下载失败
                task.failCount++;
                // With request.maxTries 3 the same URL is tried three times
                // before giving up or moving to another host.
                if (result || isUrlError || task.failCount >= task.request.maxTries) { // 不需要重连
                    // Entries with host fallback try other hosts before giving up.
                    if (task.ipMode) { // 资源地址列表
                        if (AppFeatures.debugLog) {
                            FileLogger.debug("http", "-----------当前是res场景资源下载-----------");
                        }
                        // When the shared host list needs a refresh, the entry is parked in
                        // pendingTask and the refresh callback takes over, so nothing else runs
                        // here until it answers.
                        if (HostCache.needsRefresh()) { // 请求最新的资源地址列表
                            pendingTask = task;
                            HostCache.refresh(new ManagerCallback(this));
                            return;
                        }

                        if (!task.ipsCopied) {
                            if (AppFeatures.debugLog) {
                                FileLogger.debug("http", "-----------ip地址未复制，尝试复制-----------");
                            }
                            // The shared hosts are copied only once per entry; after that the
                            // entry's own list shrinks as hosts are used.
                            task.setHostList(HostCache.hosts, HostCache.bandwidths);
                        }

                        if (task.ipAddresses != null && task.ipAddresses.size() > 0) { // 配置可尝试的ip地址
                            if (AppFeatures.debugLog) {
                                FileLogger.debug("http", "-----------配置到可尝试的ip下载地址-----------");
                            }
                            // Switching host resets failCount, so each new host gets the full
                            // maxTries.
                            task.chooseNextHost();
                            runner = new MultiDownTask(task);
                            runner.callback = this;
                            runner.startWorker();
                            return;
                        } else { // 没有可尝试的地址
                            if (AppFeatures.debugLog) {
                                FileLogger.debug("http", "-----------没有可尝试的ip下载地址-----------");
                            }
                            removeTasksByUrl(task.request.key);
                            if (listener != null) {
                                listener.onTaskFinished(task.request, result, isUrlError);
                            }
                        }

                    } else {
                        removeTasksByUrl(task.request.key);
                        if (listener != null) {
                            listener.onTaskFinished(task.request, result, isUrlError);
                        }
                    }
                } else { // 重连
                    // A retry runs the same entry again without advancing the queue. When the
                    // manager is stopped or the queue is empty, nothing starts and the runner
                    // stays null.
                    if (!stopped && tasks != null && tasks.size() > 0) {
                        runner = new MultiDownTask(task);
                        runner.callback = this;
                        runner.startWorker();
                    }
                    return;
                }
            }
            // With keepRunning on, the queue advances only after a true result, so a final failure
            // halts it; with keepRunning off it always advances.
            if ((keepRunning && result) || !keepRunning) { // 继续下载
                if (tasks != null && tasks.size() > 0 && !stopped) {
                    startDownloading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (AppFeatures.debugLog) {
                FileLogger.debug("http", "===onDownTaskEnd err:" + e);
            }
            FileLogger.error(e);
        }
    }


    public final void stop() {
        if (AppFeatures.debugLog) {
            FileLogger.error("http", "MultiDownManager stop ===========");
        }
        stopped = true;
        // The runner is kept after stopping so that startDownloading can resume it.
        if (runner != null) {
            runner.stopThreads();
        }
    }

    public final void cancelTask(String url) {
        // Only a runner working on this key is stopped. Matching queued entries are flagged
        // cancelled and removed, while a runner on another key keeps going.
        if (runner != null && runner.request.request.key.equals(url)) {
            runner.stopThreads();
            runner = null;
        }

        for (int i = tasks.size() - 1; i >= 0; --i) {
            final DownloadEntry task = tasks.get(i);
            if (task.request.key.equals(url)) {
                task.cancelled = true;
                tasks.remove(i);
            }
        }
    }

    public final boolean isActive() {
        // Reports active until stopped is set and the runner is either missing or stopped, so a
        // stop is not complete until the runner has halted.
        return !stopped || !(runner == null || runner.isStopped());
    }

    public final void stopAndDelete() {
        if (AppFeatures.debugLog) {
            FileLogger.error("http", "MultiDownManager stopAndDel ===========");
        }
        stopped = true;
        if (runner != null) {
            listener = null;
            runner.release();
            runner = null;
        }
        listener = null;
        // Clearing each request's fields and dropping the list leaves tasks null from here on;
        // getTaskCount and removeTasksByUrl check for that.
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); ++i) {
                DownloadEntry task = tasks.get(i);
                if (task.request != null) {
                    task.request.name = null;
                    task.request.tag = null;
                    task.request.extra = null;
                    task.request.listener = null;
                    task.request.filePath = null;
                    task.request.key = null;
                }
            }
            tasks.clear();
            tasks = null;
        }
    }

    public final void startDownloading() {
        if (AppFeatures.debugLog) {
            FileLogger.debug("http", "===start MultiManager=== size: " + tasks.size() + ",lowBattery can net:" + (FlockerUtils.isLowStorage() && FlockerPreferences.isCloseNetEnabled(FLockerApp.appContext)));
        }
        // An empty queue or a refused network reports completion with a null request.
        if (tasks.size() <= 0 || !canDownload()) {
            if (listener != null)
                listener.onTaskFinished(null, false, false);
        } else {
            stopped = false;
            if (runner != null) {
                // A stopped runner is resumed; a running one is left alone, so calls made while
                // downloading start nothing new.
                if (runner.isStopped()) {
                    runner.callback = this;
                    runner.resume();
                }
            } else {
                // The head entry stays queued while it runs, and onStateChanged removes it when it
                // ends.
                runner = new MultiDownTask(tasks.get(0));
                runner.callback = this;
                runner.startWorker();
            }
        }
    }
}
