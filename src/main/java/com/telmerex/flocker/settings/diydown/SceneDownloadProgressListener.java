/*
 * Callbacks reporting a scene download's readiness, state changes, progress and finish, each keyed
 * by scene id.
 */
package com.telmerex.flocker.settings.diydown;

public interface SceneDownloadProgressListener {

    void onDownloadReady(int sceneId, String sceneName);

    void onStateChanged(int sceneId);

    void onProgress(int sceneId, int progress);

    void onDownloadFinished(int sceneId, boolean succeed);

}
