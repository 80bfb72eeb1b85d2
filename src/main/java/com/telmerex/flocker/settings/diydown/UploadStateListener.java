/*
 * Turns each SceneLoader reply into the uploader's next move, choosing by uploadSave.tempUpLoad
 * when the reply arrives: state 4 means the share request, 8 means the remote delete, and any
 * other state means a token refetch after a 401.
 */
package com.telmerex.flocker.settings.diydown;

import com.brilezo.lock.sync.ResultCode;
import com.brilezo.lock.sync.TaskListener;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;

final class UploadStateListener implements TaskListener {
    final ShareDiyUploader uploader;

    UploadStateListener(ShareDiyUploader client) {
        super();
        this.uploader = client;
    }

    @Override
    public final void onComplete() {
        // After a successful share request, only the local staging directory is removed, and its
        // saved state goes with it.
        switch (uploader.uploadSave.tempUpLoad) {
            case 4:
                // 上传到远程服务器
                ShareDiyUploader.deleteUploadDir(uploader.diyBean.getCode());
                break;
            case 8:
                // 超过3天则删除用户网盘上的xml文件
                ShareDiyUploader.deleteUploadDir(uploader.diyBean.getCode());
                // After the delete, the upload restarts from scratch only if deleteUploaded was
                // called with true.
                if (uploader.next) {
                    uploader.startUpload("sendDeleteRequest delete isNext true");
                }
                break;
            default:
                // The token refetch is done, so the same step runs again.
                uploader.dispatchState(uploader.uploadSave.tempUpLoad);
                break;
        }
    }

    @Override
    public final void onError(Enum<ResultCode> errorCode) {
        int errorMsg;
        String errorTag;
        // Every failure reaches uploader.onError as -1, so it uses up the same retry budget as
        // upload errors.
        switch (uploader.uploadSave.tempUpLoad) {
            case 4:
                errorMsg = R.string.share_diy_upload_others_err;
                errorTag = "putShareDiyScene";
                break;
            case 8:
                errorMsg = R.string.share_diy_upload_delete_err;
                errorTag = "deleteShareDiyScene";
                break;
            default:
                errorMsg = R.string.share_diy_upload_token_invalid;
                errorTag = "reloadTokenToRun";
                break;
        }
        uploader.onError(-1, FLockerApp.appContext.getString(errorMsg), errorTag);
    }
}
