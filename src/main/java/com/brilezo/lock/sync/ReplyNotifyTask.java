/*
 * One-shot callback for the HasReplyNotify task created by ReplySync.scheduleReplyNotify; it
 * carries the reply notification text that was saved earlier.
 */
package com.brilezo.lock.sync;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.settings.function.NotificationHelper;
import com.brilezo.lock.task.TaskCallback;
import com.brilezo.lock.prefs.NotificationStore;

final class ReplyNotifyTask implements TaskCallback {

    final String content;
    final String ticker;
    final String title;

    ReplyNotifyTask(String content, String ticker, String title) {
        this.content = content;
        this.ticker = ticker;
        this.title = title;
    }

    @Override
    public void onExecute() {
        try {
            NotificationStore store = new NotificationStore(FLockerApp.appContext);

            // Clearing the due time first makes later scheduleReplyNotify calls return early, so
            // the same reply is not scheduled again.
            store.setReplyNotifyTime(0);

            store.close();

            NotificationHelper.showSuggestionNotification(FLockerApp.appContext, content, ticker,
                    title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
