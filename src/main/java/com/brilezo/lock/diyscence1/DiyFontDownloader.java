/*
 * Queues font downloads and runs at most two DiyFontDownloadTask threads at a time. enqueueFont
 * adds a font unless it is already pending or running. processQueue starts the oldest pending font
 * when the network allows and fewer than two are running, and each finished task calls
 * processQueue again to pull the next one. Listeners are stored under purpose + "_" + font, so
 * several purposes can watch one font and tasks find them by suffix. Each method here is static
 * synchronized on the class.
 */
package com.brilezo.lock.diyscence1;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.LibConfig;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class DiyFontDownloader {

    static final String logTag = LibConfig.logTagPrefix + "FontDown";
    private static boolean waitingForNetwork;
    /**
     * Keyed by purpose + "_" + font, one listener per key. Adding again for the same pair replaces
     * the earlier listener.
     */
    private static HashMap<String, DiyFontDownloadListener> listeners = new HashMap<String, DiyFontDownloadListener>(2);
    /**
     * FIFO of fonts not yet started; processQueue takes from index 0.
     */
    private static ArrayList<String> pendingFonts = new ArrayList<String>();

    /**
     * Fonts that have a live task. An entry stays until the task's finish calls removeTask, and
     * that is what holds the cap at two.
     */
    private static HashMap<String, DiyFontDownloadTask> runningTasks = new HashMap<String, DiyFontDownloadTask>(2);

    /**
     * Removes the listeners for every purpose of this font: keys ending with "_" + ttf, as built by
     * addListener.
     */
    public static synchronized void removeFontsEndingWith(String ttf) {
        synchronized (listeners) {
            Iterator<String> it = listeners.keySet().iterator();
            String key;
            if (it != null) {
                while (it.hasNext()) {
                    key = it.next();
                    // A key matches when it ends with "_" + ttf: purpose "edit" with font "x.ttf"
                    // gives "edit_x.ttf".
                    if (key.endsWith("_" + ttf)) {
                        // 这个方法是同步调用的，无需加锁
                        if (listeners.containsKey(key)) {
                            // Removes through the iterator, the only way to drop entries during
                            // iteration without a ConcurrentModificationException.
                            it.remove();
                        }
                    }
                }
            }
        }

    }

    public static synchronized void removeListener(String ttf, String purpose) {
    	
        synchronized (listeners) {
            listeners.remove(purpose + "_" + ttf);
            
        }
        
    }

    public static synchronized void addListener(String ttf, String purpose, DiyFontDownloadListener listener) {
        synchronized (listeners) {
            listeners.put(purpose + "_" + ttf, listener);
            
        }
        
    }

    public static synchronized void enqueueFont(String ttf) {
        
        // 判断是否已经在等待队列或者任务正则执行队列中，添加到等待队列中
        if (!pendingFonts.contains(ttf) && !runningTasks.containsKey(ttf)) {
            pendingFonts.add(ttf);
            processQueue();
        } else {
        	if(AppFeatures.debugLog)	 FileLogger.debug(logTag,"addDiySceneEleDown wait to down or is dowing the resid:" + ttf);
        }
        
    }

    /**
     * Starts at most one task per call. Nothing starts when there is no network, or when the
     * isConnectByWifi preference is set and Wi-Fi is not connected; pending fonts then wait for a
     * later call.
     */
    static synchronized void processQueue() {

        if (!AppUtils.isNetworkAvailable(FLockerApp.appContext) || (!AppUtils.isWifiConnected(FLockerApp.appContext) && FlockerPreferences.isConnectByWifi(FLockerApp.appContext))) {
            waitingForNetwork = true;
            return;
        }

        // 只限于开启两个下载任务
        if (runningTasks.size() < 2 && pendingFonts.size() > 0) {
            String resResid = pendingFonts.remove(0);
            DiyFontDownloadTask task = new DiyFontDownloadTask(resResid);
            // Registered before the thread starts, so the cap and the duplicate checks see this
            // font at once.
            runningTasks.put(resResid, task);
            Thread thread = new Thread(task, "DiyTypefaceDown");
            thread.start();
        }
    }

    /**
     * Returns a copy, so callers can iterate it outside the lock. Matches keys ending with
     * "_" + ttf, as built by addListener. The list is empty, never null, when nothing matches.
     */
    static synchronized List<DiyFontDownloadListener> listenersFor(String ttf) {
        synchronized (listeners) {
            // 先获得需要回调的对象
            List<DiyFontDownloadListener> aListerners = null;
            Iterator<String> it = listeners.keySet().iterator();
            String key;
            if (it != null) {
                aListerners = new ArrayList<DiyFontDownloadListener>(4);
                while (it.hasNext()) {
                    key = it.next();
                    if (key.endsWith("_" + ttf)) {
                        // 这个方法是同步调用的，无需加锁
                        if (listeners.containsKey(key)) {
                            aListerners.add(listeners.get(key));
                        }
                    }
                }
            }
            return aListerners;
        }

    }

    /**
     * 当前任务下载完后，从表中移除
     * 
     * @param ttf
     */
    static synchronized void removeTask(String ttf) {
        synchronized (runningTasks) {
            if (runningTasks.size() > 0) {
                runningTasks.remove(ttf);
            }
        }
    }
}
