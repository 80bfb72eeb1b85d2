/*
 * Scheduled callback that zeroes the stored system notify time and then shows the system message
 * notification with the texts captured at construction.
 */
package com.brilezo.lock.sync;

import com.brilezo.lock.prefs.NotificationStore;
import com.brilezo.lock.task.TaskCallback;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.settings.function.NotificationHelper;

final class SettingsApplyTask implements TaskCallback {
    final String titleText;
    final String messageText;
    final String buttonText;

    SettingsApplyTask(String titleText, String messageText, String buttonText) {
        this.titleText = titleText;
        this.messageText = messageText;
        this.buttonText = buttonText;
    }

    @Override
    public void onExecute() {
        try {
            NotificationStore pfs = new NotificationStore(FLockerApp.appContext);
            // Zeroing happens before showing; an exception in either step is only printed.
            pfs.setSysNotifyTime(0L);
            pfs.close();

            // The arguments go as title, message, then button text, unlike the version
            // notification.
            NotificationHelper.showSysMessageNotification(FLockerApp.appContext, titleText, messageText, buttonText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
