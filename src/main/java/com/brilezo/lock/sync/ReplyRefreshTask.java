/*
 * Callback for the repeating HasReply task; each run asks the ReplySync singleton to check for new
 * feedback replies.
 */
package com.brilezo.lock.sync;

import com.brilezo.lock.task.TaskCallback;

final class ReplyRefreshTask implements TaskCallback {

    @Override
    public void onExecute() {
        try {
            ReplySync instance = ReplySync.getInstance();

            instance.syncFeedback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
