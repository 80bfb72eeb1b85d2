/*
 * Background task handler that stamps UnlockScene's lastTime with the current time, then runs the
 * scene's sampler recordLoop.
 */
package com.brilezo.lock.object.unlock;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;

final class BlowListener implements TaskHandler {
    final UnlockScene scene;

    BlowListener(UnlockScene that) {
        scene = that;
    }

    @Override
    public final void handle(TaskArgs args) {
        scene.lastTime = System.currentTimeMillis();
        scene.sampler.recordLoop();
    }
}
