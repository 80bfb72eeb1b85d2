/*
 * Worker-pool handler submitted by ReplySync.syncFeedback. It sends the same request as
 * ReplyNetworkListener, asking for the stored user's feedback replies when the network is
 * available and a user id exists, with the ReplySync as the callback.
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

final class ReplyNetworkListenerAlt implements TaskHandler {
    final ReplySync sync;

    ReplyNetworkListenerAlt(ReplySync sync) {
        this.sync = sync;
    }

    @Override
    public void handle(TaskArgs args) {
        if (AppUtils.isNetworkAvailable(FLockerApp.appContext)) {
            try {
                AccountPrefs ap = new AccountPrefs(FLockerApp.appContext);

                String userId = ap.getUserId();

                ap.flush();

                // Without a stored user id nothing is sent, so onSuccess never runs and the
                // snapshot taken by syncFeedback is not compared.
                if (!TextUtils.isEmpty(userId)) {
                    MessageStore messageStore = new MessageStore(FLockerApp.appContext);

                    long messageCount = messageStore.getMessageCount();

                    messageStore.close();

                    HttpSender.getSystemMessagesByUser(sync, userId, messageCount, GetSysReplyResult.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
