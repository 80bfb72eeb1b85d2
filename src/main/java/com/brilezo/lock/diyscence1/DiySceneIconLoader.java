/*
 * Queues icon downloads for stored DIY configs by resource id, with at most two counted as
 * running. enqueueIcon adds an id unless it is already pending or running. processQueue takes the
 * oldest id and looks up its config. When there is no config or no icon url it reports null at
 * once; otherwise it sets icon state 3 and hands a request to one shared MultiDownManager.
 * DiySceneIconDownListener ends each download and calls processQueue again. addCallback and
 * removeCallback lock the callbacks map rather than the class.
 */
package com.brilezo.lock.diyscence1;

import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.locker.object.json.JsonDiyConfig;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.MultiDownManager;
import com.brilezo.lock.download.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class DiySceneIconLoader {
    private static boolean waitingForNetwork;
    private static ArrayList<String> pendingIds = new ArrayList<String>();
    private static HashMap<String, DiySceneIconTask> runningTasks = new HashMap<String, DiySceneIconTask>(2);
    static HashMap<String, DiySceneIconCallback> callbacks = new HashMap<String, DiySceneIconCallback>();

    private static MultiDownManager downloader;
    private static TaskCallback downListener = new DiySceneIconDownListener();

    /**
     * Stopping and nulling the shared manager makes the next download create a fresh one.
     */
    public static synchronized void clearAll() {
        pendingIds.clear();
        runningTasks.clear();
        callbacks.clear();
        if (downloader != null) {
            downloader.stopAndDelete();
            downloader = null;
        }
    }

    public static void removeCallback(String resId) {
        synchronized (callbacks) {
            callbacks.remove(resId);
        }
    }

    public static void addCallback(String resId, DiySceneIconCallback callback) {
        synchronized (callbacks) {
            callbacks.put(resId, callback);
        }
    }

    /**
     * Not synchronized itself; processQueue takes the class lock.
     */
    public static void resume() {
        waitingForNetwork = false;
        processQueue();
    }

    public static synchronized void enqueueIcon(String resid) {
        // 判断是否已经在等待队列或者任务正则执行队列中，添加到等待队列中
        if (!pendingIds.contains(resid) && !runningTasks.containsKey(resid)) {
            pendingIds.add(resid);
            processQueue();
        } else {
            if(AppFeatures.debugLog)	 FileLogger.debug("msg","addDiySceneIconDown wait to down or is dowing the Icon resid:" + resid);
        }
    }

    /**
     * Starts at most one download per call. The immediate-null branches call processQueue again,
     * so one call can get through several ids that have no icon to fetch: two such ids in a row
     * are both reported before a real download starts.
     */
    static synchronized void processQueue() {
        if (!AppUtils.isNetworkAvailable(FLockerApp.appContext) || (!AppUtils.isWifiConnected(FLockerApp.appContext) && FlockerPreferences.isConnectByWifi(FLockerApp.appContext))) {
            waitingForNetwork = true;
            return;
        }
        // 只限于开启两个下载任务
        if (runningTasks.size() < 2 && pendingIds.size() > 0) {
            String resResid = pendingIds.remove(0);
            DiySceneIconTask task = new DiySceneIconTask(resResid);
            // Registered before the lookup so the running count includes it. The null branches
            // remove it again.
            runningTasks.put(resResid, task);

            JsonDiyConfig jsonInfo = DiyConfigDao.queryConfig(FLockerApp.appContext,task.resid);
            if(jsonInfo != null){
                // An empty or null url means no icon: the callback gets null and the id never
                // reaches the downloader.
                if (TextUtils.isEmpty(jsonInfo.getIconUrl())) {
                    DiySceneIconCallback cb = callbacks.get(task.resid);
                    if (cb != null) {
                        cb.onIconReady(null);
                    } else {
                    	if(AppFeatures.debugLog) FileLogger.debug("msg","downEnd callback is null resid:" + task.resid);
                    }
                    DiySceneIconLoader.removeCallback(task.resid);
                    DiySceneIconLoader.removeRunningTask(task.resid);
                    processQueue();
                }else{
                	// One manager, created lazily, is shared by every icon request.
                	if(downloader == null){
                		downloader = new MultiDownManager();
                	}
                	// Stored before the request is queued; the completion listener sets 1 on
                	// success.
                	jsonInfo.setIconstate(3);
                	DiyConfigDao.update(FLockerApp.appContext, jsonInfo);
                    DownloadRequest downloadTask = new DownloadRequest();
                    downloadTask.key = jsonInfo.getIconUrl();
                    // 第一步获得文件路径
                    String destFileName = downloadTask.key;
                    int lastSlash = destFileName.lastIndexOf("/");
                    if (lastSlash >= 0) {
                        destFileName = destFileName.substring(lastSlash + 1);
                    }
                    // Swaps the last three characters for tmp, so a.png becomes a.tmp, and the
                    // listener later swaps them for pic. A file name shorter than three characters
                    // throws here.
                    String tmpName = destFileName.substring(0, destFileName.length()-3) + "tmp";

                    File iconUrl = FlockerUtils.getOrCreateDir("/DockLock_Full/Scene1/Icons/");
                    downloadTask.filePath = new File(iconUrl, tmpName).getAbsolutePath();
                    downloadTask.maxTries = 2;
                    // 设置下载所需要的东西
                    downloadTask.name = task.resid; 
                    // Progress goes to the per-id task, which ignores it; completion goes to the
                    // shared listener set below.
                    downloadTask.listener = task;
                    downloadTask.taskId = 1;
                    downloader.setKeepRunning(false);
                    downloader.addTask(downloadTask, true, false);
                    downloader.setListener(downListener);
                    downloader.startDownloading();
                }
                // onDestroy runs on both branches once the config has been used.
                jsonInfo.onDestroy();
            }else {
            	DiySceneIconCallback cb = callbacks.get(task.resid);
                if (cb != null) {
                    cb.onIconReady(null);
                } else {
                	if(AppFeatures.debugLog) FileLogger.debug("msg","downEnd callback is null resid:" + task.resid);
                }
                DiySceneIconLoader.removeCallback(task.resid);
                DiySceneIconLoader.removeRunningTask(task.resid);
                processQueue();
			}
        }
    }

    static synchronized void removeRunningTask(String resId) {
        if (runningTasks.size() > 0) {
            runningTasks.remove(resId);
        }
    }
}
