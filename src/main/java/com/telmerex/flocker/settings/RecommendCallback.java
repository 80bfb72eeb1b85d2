/*
 * Listener passed to SceneLoader.fetchDiySceneByDesigner: on completion it asks the detail
 * fragment, if still alive, to refresh its scene info, and errors are ignored.
 */
package com.telmerex.flocker.settings;

import com.brilezo.lock.sync.ResultCode;
import com.brilezo.lock.sync.TaskListener;

/**
 * 关联场景信息获取完成后刷新界面
 */
final class RecommendCallback implements TaskListener {

    final RecommendSceneTask task;

    RecommendCallback(RecommendSceneTask task) {
        this.task = task;
    }

    @Override
    public void onComplete() {
        if (task.fragmentRef.get() != null) {
            task.fragmentRef.get().refreshSceneInfo();
        }
    }

    @Override
    public void onError(Enum<ResultCode> result) {
    }
}
