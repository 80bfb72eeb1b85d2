/*
 * Sends a vote with a comment for one scene through HttpSender; the reply only goes through the
 * base result handling.
 */
package com.brilezo.lock.sync;

import android.content.Context;

import com.telmerex.locker.api.dtd.scene.SceneCommentSaveResult;

final class SceneCommentTask extends LoadTask {

    final int sceneId;

    final String content;

    final boolean like;

    SceneCommentTask(final Context context, final TaskListener callback,
                     final int sceneId, final String content, final boolean like) {
        super(context, callback);
        this.sceneId = sceneId;
        this.content = content;
        this.like = like;
    }

    @Override
    protected final void runInBackground() {
        // The like flag is sent as 1 for a like and 2 otherwise.
        HttpSender.voteScene(this, SceneCommentSaveResult.class, this.sceneId,
                this.content, this.like ? 1 : 2);
    }

    @Override
    protected final void onResult(final Object resultObject) {
        super.onResult(resultObject);
    }
}
