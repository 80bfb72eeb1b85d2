/*
 * Loads a shared DIY scene's metadata by share code in doInBackground and, if it is valid, hands
 * it to the owning downloader to begin the XML stage. The background step also saves a preview
 * image once per plan. The result step rejects missing data and scenes that need a newer kernel
 * version than this build's.
 */
package com.telmerex.flocker.settings.diydown;

import android.text.TextUtils;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.diyshare.api.dtd.share.DiySceneData;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.net.FileDownloader;

import java.io.File;

/**
 * 异步线程获取DiySceneData
 */
final class SceneFetchTask extends TaskExecutor {
    private final DiySceneDownloader owner;
    private String sceneId;
    private String planName;

    public SceneFetchTask(DiySceneDownloader owner, String planName, String sceneId) {
        this.owner = owner;
        this.planName = planName;
        this.sceneId = sceneId;
    }

    /**
     * Scene data without a config URL counts as absent, so null is returned. A preview image
     * already on disk is kept, and a failed image download is only logged and does not fail the
     * fetch.
     */
    private DiySceneData fetchSceneData() {

        DiySceneData diySceneData = SceneLoader.loadDiySceneByShareCode(FLockerApp.appContext, sceneId);

        if (diySceneData != null && !TextUtils.isEmpty(diySceneData.getConfigUrl())) {
            try {
                String img = GlobalParam.getStoragePath() + "/DockLock_Full/diy_plan/img/s_" + planName
                        + ".jg";
                File imgFile = new File(img);
                if (!imgFile.exists()) {
                    FileDownloader.download(FLockerApp.appContext, diySceneData.getImgUrl(),
                            img);
                }
            } catch (Exception e) {
                FileLogger.warn("FL.DiyDown", "down diy image failed", e);
            }
        } else {
            diySceneData = null;
        }
        return diySceneData;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchSceneData();
    }

    @Override
    protected final void onPostExecute(Object data) {
        DiySceneData diyData = (DiySceneData)data;
        // A cancelled task or missing scene data is reported through owner.reportError, which
        // notifies the listener and marks the row with process state 5.
        if (isCancelled() || diyData == null || owner == null) {
            // No scene data, report the failure.
            try {
                owner.reportError("get diyData failed");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        boolean isOk = true;
        try {
            int version = diyData.getMinKernel(); // 检查 动态主题最小支持版本
            // A scene whose minimum kernel is above this build's kernel version only shows a
            // toast: the downloader gets no error callback and its row keeps process state 2.
            if (AppFeatures.kernelVersion < version) {
                DialogHelper.showToast(FLockerApp.appContext,
                        FLockerApp.appContext.getString(R.string.diy_sync_download_failed_v));
                isOk = false;
            }

            if (isOk) {
                owner.sceneData = diyData;
                // totalSize starts at the resource size; parsing the XML later adds the component
                // weight to it.
                owner.totalSize = diyData.getResSize().intValue();
                owner.handleState(DiySceneDownloader.state_xml);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
