/*
 * Background task that runs LockScene.loadSceneObjects for its scene, logging any exception to the
 * file log and standard error instead of propagating it.
 */
package com.brilezo.lock.scene;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.telmerex.lib.log.FileLogger;

final class SceneRunLoadCallback implements TaskHandler {

    final LockScene owner;

    SceneRunLoadCallback(LockScene scene) {
        owner = scene;
    }

    @Override
    public final void handle(TaskArgs args) {
        try {
            LockScene.loadSceneObjects(owner);
        } catch (Exception ex) {
            FileLogger.logError("CLockDiyScene1ModeNew onRunLoad err:");
            FileLogger.error(ex);
            ex.printStackTrace();
        }
    }
}
