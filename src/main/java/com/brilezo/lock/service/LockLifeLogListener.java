package com.brilezo.lock.service;

import com.brilezo.lock.task.TaskCallback;
import com.telmerex.lib.log.FileLogger;

final class LockLifeLogListener implements TaskCallback {
    /**
     * outer bounds class instance
     */
    final LockLifeService service;

    LockLifeLogListener(LockLifeService service) {
        this.service = service;
    }

    @Override
    public final void onExecute() {
        FileLogger.startCleanup();
    }
}
