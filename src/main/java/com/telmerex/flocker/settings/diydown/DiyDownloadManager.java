package com.telmerex.flocker.settings.diydown;

import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;

import java.util.HashMap;

public final class DiyDownloadManager {

    private static HashMap<String, DiySceneDownloader> tasks = new HashMap<String, DiySceneDownloader>();

    static DiyDownloadListener listener = null;

    private static DiyDownloadListener defaultListener = new ForwardingDiyDownloadListener();

    public static void setListener(DiyDownloadListener l) {
        listener = l;
    }

    /** 
     * Starts downloading the scene.
     *
     * @param skinName used as the identifier of diy task.
     * @param authKey the share code of the scene.
     *
     * @return true if start successful.
     */
    public static boolean start(String skinName, String authKey) {
        if (TextUtils.isEmpty(skinName) || TextUtils.isEmpty(authKey)) {
            return false;
        }
        if (tasks.size() <= 1) {
            DiySceneDownloader fetchTask = getOrCreateTask(skinName, authKey);
            fetchTask.start();
            return true;
        }

        DialogHelper.showToast(FLockerApp.appContext,
                FLockerApp.appContext.getString(R.string.diy_sync_download_failed, Integer.valueOf(1)));
        return false;
    }

    static void removeTask(String id) {
        tasks.remove(id);
    }

    /**
     * Cancels downloading the scene.
     *
     * @param skinName used as the identifier of diy task.
     * @param authKey the share code of the scene.
     */
    public static void cancel(String skinName, String authKey) {
        DiySceneDownloader fetchTask = getOrCreateTask(skinName, authKey);
        fetchTask.cancel();
        removeTask(skinName);
    }

    /**
     * Pauses downloading the scene.
     *
     * @param skinName used as the identifier of diy task.
     * @param authKey the share code of the scene.
     */
    public static void pause(String skinName, String authKey) {
        DiySceneDownloader fetchTask = getOrCreateTask(skinName, authKey);
        fetchTask.pause();
        removeTask(skinName);
    }

    /**
     * @param planName the plan name
     * @param authKey the share code of the scene.
     * @return the associated {@link DiySceneDownloader} if it has already created, or create a new one.
     */
    private static DiySceneDownloader getOrCreateTask(String planName, String authKey) {
        DiySceneDownloader fetchTask = tasks.get(planName);
        if (fetchTask == null) {
            fetchTask = new DiySceneDownloader(planName, authKey, defaultListener);
            tasks.put(planName, fetchTask);
        }
        return fetchTask;
    }

}
