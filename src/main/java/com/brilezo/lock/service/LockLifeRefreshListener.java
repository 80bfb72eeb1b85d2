package com.brilezo.lock.service;

import com.brilezo.lock.task.TaskCallback;

final class LockLifeRefreshListener implements TaskCallback {
    /**
     * outer bounds class instance
     */
    final LockLifeService service;

    LockLifeRefreshListener(LockLifeService service) {
        this.service = service;
    }

    @Override
    public final void onExecute() {
        this.service.requestLocation();
    }
}
