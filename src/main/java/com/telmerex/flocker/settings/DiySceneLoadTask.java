/*
 * Loads one DIY scene in the background for a SceneDetailFragment, then shows its pictures and the
 * apply action. This happens only if the fragment is still attached, has a selected view, is still
 * downing, and still expects the same share code. The fragment is held through a weak reference,
 * so a pending task does not keep it alive.
 */
package com.telmerex.flocker.settings;

import com.telmerex.diyshare.api.dtd.share.DiySceneData;
import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.lib.device2.TaskExecutor;

import java.lang.ref.WeakReference;

final class DiySceneLoadTask extends TaskExecutor {

    private final WeakReference<SceneDetailFragment> activityRef;

    private final String sceneCode;

    private final String category;

    public DiySceneLoadTask(SceneDetailFragment activity, String category, String sceneCode) {
        this.category = category;
        this.sceneCode = sceneCode;
        activityRef = new WeakReference<SceneDetailFragment>(activity);
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        if (activityRef.get() != null && activityRef.get().getActivity() != null) {
            // A fragment that is gone or detached gets no load, and the null result counts as no
            // data in onPostExecute.
            return SceneLoader.loadDiySceneIfReady(activityRef.get().getActivity(), category, sceneCode);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        final DiySceneData sceneData = (DiySceneData)result;
        if (!isCancelled() && activityRef != null && activityRef.get() != null && activityRef.get().getActivity() != null) {
            // Matching the loaded share code against the fragment's current shareCode drops
            // results for a scene the user has since left.
            if (sceneData != null && activityRef.get().selectedView != null &&
                    sceneData != null && sceneData.getShareCode().equals(activityRef.get().shareCode) &&
                    activityRef.get().downing) {
                activityRef.get().loadDiyScenePictures();
                activityRef.get().setApplyAction();
            }
        }
    }

}
