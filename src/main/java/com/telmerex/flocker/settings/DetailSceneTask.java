/*
 * Refreshes one scene's details from the server on a worker thread and, when that fails and the
 * fragment has no rows to show, reveals a sync button whose clicks go back to the fragment. The
 * task holds the fragment weakly and checks cancellation, the fragment, its activity, the result
 * and selectedView before touching any view.
 */
package com.telmerex.flocker.settings;

import android.database.Cursor;
import android.view.View;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.sync.SceneLoader;

import java.lang.ref.WeakReference;

/**
 * 从服务器上拉取场景详细信息
 */
final class DetailSceneTask extends TaskExecutor {
    private final int sceneId;
    private final WeakReference<OnlineSceneDetailFragment> fragmentRef;

    public DetailSceneTask(OnlineSceneDetailFragment fragment, int sceneId) {
        super();
        this.sceneId = sceneId;
        this.fragmentRef = new WeakReference<OnlineSceneDetailFragment>(fragment);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The value is read as a Boolean in onPostExecute; a null result fails the checks there
        // and changes nothing.
        return SceneLoader.refreshSceneDetail(sceneId);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        if (!isCancelled() && fragmentRef != null && fragmentRef.get() != null &&
                fragmentRef.get().getActivity() != null && success != null &&
                fragmentRef.get().selectedView != null) {
            // 加载失败且当前没有数据时显示刷新按钮
            if (!success) {
                Cursor cursor = fragmentRef.get().cursor;
                // A missing, closed or empty cursor counts as no data; when rows are already
                // shown, a failure changes no view and is only logged in debug builds.
                if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
                    fragmentRef.get().refreshButton.setImageResource(R.drawable.sync);
                    fragmentRef.get().refreshButton.setVisibility(View.VISIBLE);
                    // The fragment itself is the click listener, so it decides how a retry is
                    // started.
                    fragmentRef.get().refreshButton.setOnClickListener(fragmentRef.get());
                }
                if (AppFeatures.debugLog) {
                    FileLogger.debug("dev", "requestDetailScene onFailure:" + sceneId);
                }
            }
        }
    }
}
