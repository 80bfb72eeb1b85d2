/*
 * Scheduled callback for the periodic version check. It calls checkUpdateNow with no callback, so
 * UpdateVersionManager.onSuccess shows or schedules a notification instead of answering a caller.
 */
package com.brilezo.lock.sync;

import com.brilezo.lock.task.TaskCallback;

final class UpdateCheckCallback implements TaskCallback {
    final UpdateVersionManager owner;

    UpdateCheckCallback(UpdateVersionManager owner) {
        this.owner = owner;
    }

    @Override
    public void onExecute() {
        owner.checkUpdateNow(null);
    }
}
