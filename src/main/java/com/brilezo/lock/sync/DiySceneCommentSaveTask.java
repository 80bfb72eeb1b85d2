/*
 * Submits a new comment on a shared DIY scene. The constructor captures the share code, commenter
 * name, text and reply target, and runInBackground passes them to HttpSender with the expected
 * save result class. onResult only defers to LoadTask, so no local row is written.
 */
package com.brilezo.lock.sync;

import android.content.Context;

import com.telmerex.diyshare.api.dtd.comment.DiySceneCommentSaveResult;

final class DiySceneCommentSaveTask extends LoadTask {

    final String shareCode;

    final String commenter;

    final String content;

    final String replyTo;

    DiySceneCommentSaveTask(Context context, TaskListener taskListener, String shareCode,
            String commenter, String content, String replyTo) {
        super(context, taskListener);
        this.shareCode = shareCode;
        this.commenter = commenter;
        this.content = content;
        this.replyTo = replyTo;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.submitShareComment(this, DiySceneCommentSaveResult.class, shareCode,
                commenter, content, replyTo);
    }

    @Override
    protected final void onResult(Object result) {
        super.onResult(result);
    }

}
