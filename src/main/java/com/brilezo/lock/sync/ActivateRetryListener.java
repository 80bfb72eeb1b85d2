package com.brilezo.lock.sync;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;

/**
 * Pool handler that forwards each run to MessageSync.fetchMessages for its owner.
 */
final class ActivateRetryListener implements TaskHandler {
    final MessageSync owner;

    ActivateRetryListener(MessageSync owner) {
        this.owner = owner;
    }

    @Override
    public void handle(TaskArgs args) {
        owner.fetchMessages();
    }
}
