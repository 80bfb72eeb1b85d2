/*
 * Relays SceneDownloadManager upload callbacks to a DiyShareLayer, matching them by the code of
 * GlobalParam.diyRms. Progress for that code updates the layer's percentage. Any error sets the
 * layer to state 3 and shows the third string as a toast. A finish for that code stores the share
 * fields on diyRms, saves them through DiySceneDao and sends event 3; a finish for any other code
 * only shows a success toast.
 */
package com.brilezo.lock.object.diy.widget;

import android.util.Log;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.ShareCallback;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.settings.function.DialogHelper;

final class DiyShareListener implements ShareCallback {

    final DiyShareLayer shareLayer;

    DiyShareListener(final DiyShareLayer layer) {
        this.shareLayer = layer;
    }

    /**
     * 上传进度监听
     */
    @Override
    public final void onUploadProgress(String code, int progress) {
        // Progress reports for other codes are ignored; code.equals throws NullPointerException if
        // the code is null.
        if (code.equals(GlobalParam.diyRms.getCode())) {
            shareLayer.setProgress(progress);
        }
    }

    /**
     * 上传有错误的监听
     */
    @Override
    public final void onUploadError(String errorNoNet, String errorInfos, String errorInfo) {
        // Runs for an error with any code, not only the current scene's.
        shareLayer.setState((byte) 3);
        DialogHelper.showToast(FLockerApp.appContext, errorInfo);
    }

    /**
     * 上传完成的监听
     */
    @Override
    public final void onUploadFinish(String code, String uploadUserId,
            String username, String username2, String resourceCode, String shareCode, String shareHtml,
            String oldUploadWallpagercode) {

        if (code.equals(GlobalParam.diyRms.getCode())) {
            /** 设置shareCode */
            GlobalParam.diyRms.setShareCode(shareCode);
            // The fields are set before DiySceneDao.updateScene so that the saved scene includes
            // them.
            GlobalParam.diyRms.setUploadUserId(uploadUserId);
            GlobalParam.diyRms.setShareHtml(shareHtml);
            GlobalParam.diyRms.setOldUploadCode(oldUploadWallpagercode);
            Log.d("dev", "upLoadFinish");
            // 数据库更新
            DiySceneDao.updateScene(FLockerApp.appContext, GlobalParam.diyRms);
            // Event 3 is sent only after the database update has been made.
            shareLayer.sendEvent((byte) 3);
        } else {
            // The success message is formatted with username2.
            DialogHelper.showToast(FLockerApp.appContext,
                    FLockerApp.appContext.getString(R.string.diy_share_succeed, username2));
        }

    }

}
