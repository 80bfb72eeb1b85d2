package com.telmerex.flocker.settings.diy;

import com.brilezo.lock.object.json.DiyRmsBean;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.SceneryTable;
import com.telmerex.flocker.settings.diydown.ShareDiyUploader;

/**
 * Where a DIY plan stands before DiyUploadActivity starts its upload.
 */
public final class DiyPlanStore {

    /**
     * Returns 1 when an upload of the plan is unfinished (saved state 1 to 4), 2 when its last
     * upload has expired (state 8), 3 when the user's scenes are full (more than 12, as
     * SceneDownloadManager counts them), else 0.
     */
    public static int getUploadStatus(DiyRmsBean plan) {
        switch (ShareDiyUploader.getUploadState(plan)) {
            case 1:
            case 2:
            case 3:
            case 4:
                return 1;
            case 8:
                return 2;
            default:
                break;
        }
        return SceneryTable.countAll(FLockerApp.appContext) > 12 ? 3 : 0;
    }
}
