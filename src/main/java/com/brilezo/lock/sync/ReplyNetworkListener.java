/*
 * Worker-pool handler submitted by ReplySync.requestFeedback. When the network is up and a user id
 * is stored, it requests feedback replies for that user and routes the result to the ReplySync it
 * was built with.
 */
package com.brilezo.lock.sync;

import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.locker.api.dtd.GetSysReplyResult;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.prefs.MessageStore;

final class ReplyNetworkListener implements TaskHandler {
    final ReplySync sync;

    ReplyNetworkListener(ReplySync sync) {
        this.sync = sync;
    }

    @Override
    public void handle(TaskArgs args) {
        if (AppUtils.isNetworkAvailable(FLockerApp.appContext)) {
            try {
                AccountPrefs ap = new AccountPrefs(FLockerApp.appContext);

                String userId = ap.getUserId();

                ap.flush();

                if (!TextUtils.isEmpty(userId)) {
                    MessageStore messageStore = new MessageStore(FLockerApp.appContext);

                    long messageCount = messageStore.getMessageCount();

                    messageStore.close();

                    // messageCount is the value ReplySync.onSuccess saved as one less than the
                    // largest pending feedback id, or 0 when no feedback was pending.
                    HttpSender.getSystemMessagesByUser(sync, userId, messageCount, GetSysReplyResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
