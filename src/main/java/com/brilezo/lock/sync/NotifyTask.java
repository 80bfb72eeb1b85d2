/*
 * Scheduled callback that shows the new-version notification with the texts captured when
 * UpdateVersionManager.scheduleNotify created it.
 */
package com.brilezo.lock.sync;

import com.brilezo.lock.prefs.NotificationStore;
import com.brilezo.lock.task.TaskCallback;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.settings.function.NotificationHelper;

final class NotifyTask implements TaskCallback {
    final UpdateVersionManager owner;
    final String title;
    final String buttonText;
    final String message;

    NotifyTask(UpdateVersionManager owner, String title, String buttonText, String message) {
        this.owner = owner;
        this.title = title;
        this.buttonText = buttonText;
        this.message = message;
    }

    @Override
    public void onExecute() {
        try {
            NotificationStore pfs = new NotificationStore(FLockerApp.appContext);
            // Zeroing the stored notify time before showing makes scheduleNotify skip, since it
            // does nothing when that time is 0.
            pfs.setVersionNotifyTime(0L);
            pfs.close();

            // The arguments go as title, button text, then message.
            NotificationHelper.showVersionNotification(FLockerApp.appContext, title, buttonText, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
