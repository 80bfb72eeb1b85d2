/*
 * Keeps a static registry of DIY resource downloads: a pending queue of resource ids, a map of
 * running DiyResDownloadTask objects, and a listener for each id. enqueue adds an id not already
 * pending or running, then calls startNext, which starts at most one pending task per call on a
 * new thread, provided the network allows it and fewer than two are running. Each task's finish
 * frees its slot and calls startNext again, so enqueuing three ids runs two at once and starts the
 * third when one ends. When the network does not allow downloading, startNext sets paused and
 * resume retries.
 */
package com.brilezo.lock.diyscence1;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.LibConfig;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class DiySceneDownloader {
    static final String logTag = LibConfig.logTagPrefix + "WidgetDown";
    /** set when the network state does not allow starting a download */
    private static boolean paused;
    private static HashMap<String, DiyDownloadListener> listeners = new HashMap<String, DiyDownloadListener>();
    private static ArrayList<String> pendingQueue = new ArrayList<String>();

    private static final int MAX_PARALLEL = 2;
    private static HashMap<String, DiyResDownloadTask> runningTasks;

    static {
        runningTasks = new HashMap<String, DiyResDownloadTask>(MAX_PARALLEL);
    }

    public static void clearAll() {
        listeners.clear();
        pendingQueue.clear();
        runningTasks.clear();
    }

    public static synchronized void removeListener(String cmpId) {
        listeners.remove(cmpId);
    }

    public static synchronized void addListener(String cmpId, DiyDownloadListener listener) {
        listeners.put(cmpId, listener);
    }

    /**
     * resume down diy widget
     */
    public static synchronized void resume() {
        paused = false;
        startNext();
    }

    /**
     * add down diy widget
     */
    public static synchronized void enqueue(String cmpId) {
        // Duplicate requests for an id that is waiting or downloading are ignored and only logged.
        if (!pendingQueue.contains(cmpId) && !runningTasks.containsKey(cmpId) ) {
            pendingQueue.add(cmpId);
            startNext();
        }else if(AppFeatures.debugLog){
            FileLogger.debug(logTag, "addDiySceneEleDown wait to down or is dowing the mResId:" + cmpId);
        }
    }

    /**
     * 取消下载widget
     */
    public static synchronized void cancel(String resId) {
        // A cancelled id leaves the queue and the running map, its downloader is stopped, and its
        // listener is dropped so it receives no more callbacks.
        pendingQueue.remove(resId);
        synchronized (runningTasks) {
            if (runningTasks.size() > 0) {
                DiyResDownloadTask task = runningTasks.remove(resId);
                if (task != null) {
                    task.stopDownload();
                }
            }
            removeListener(resId);
        }
    }

    static synchronized void startNext() {
        // Downloading is held back when there is no network, or when the Wi-Fi-only preference is
        // set and Wi-Fi is not connected.
        if (!AppUtils.isNetworkAvailable(FLockerApp.appContext) || (!AppUtils.isWifiConnected(FLockerApp.appContext)
                && FlockerPreferences.isConnectByWifi(FLockerApp.appContext))) {
            paused = true;
        } else if (runningTasks.size() < MAX_PARALLEL) {
            final int pendingSize = pendingQueue.size();
            if (pendingSize > 0) {
                // Pending ids start in the order they were enqueued, and each is put in the
                // running map before its thread starts so a repeated enqueue sees it as running.
                final String resId = pendingQueue.remove(0);
                final DiyResDownloadTask task = new DiyResDownloadTask(resId);
                runningTasks.put(resId, task);
                new Thread(task, "DiySceneEleDown").start();
            }
        }
    }

    static synchronized void removeRunning(String resId) {
        synchronized (runningTasks) {
            if (runningTasks.size() > 0) {
                runningTasks.remove(resId);
            }
        }
    }

    /**
     * 获取widget下載監聽器
     */
    static synchronized DiyDownloadListener getListener(String resId) {
        synchronized (listeners) {
            return listeners.get(resId);
        }
    }

}
