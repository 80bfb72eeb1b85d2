/*
 * Adapts a daemon TaskHandler call into an activation request: each handle call ignores its
 * arguments and passes the owning ActivationManager to the static
 * ActivationManager.requestActivation.
 */
package com.brilezo.lock.sync;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;

final class SceneEventListener implements TaskHandler {

    final ActivationManager owner;

    SceneEventListener(ActivationManager owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(TaskArgs args) {
        ActivationManager.requestActivation(owner);
    }
}
