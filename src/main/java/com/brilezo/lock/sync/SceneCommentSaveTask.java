/*
 * Posts a comment on a scene. The constructor captures the scene id, commenter name, text and
 * reply target, and runInBackground sends them to HttpSender with the expected save result class.
 * onResult only defers to LoadTask, so no local row is written.
 */
package com.brilezo.lock.sync;

import android.content.Context;

import com.telmerex.locker.api.dtd.scene.SceneCommentSaveResult;

final class SceneCommentSaveTask extends LoadTask {

    final int sceneId;

    final String commenter;

    final String content;

    final String replyTo;

    SceneCommentSaveTask(Context context, TaskListener taskListener, int sceneId, String commenter,
            String content, String replyTo) {
        super(context, taskListener);
        this.sceneId = sceneId;
        this.commenter = commenter;
        this.content = content;
        this.replyTo = replyTo;
    }

    @Override
    protected final void runInBackground() {
        HttpSender
                .submitSceneComment(this, SceneCommentSaveResult.class, sceneId, commenter, content, replyTo);
    }

    @Override
    protected final void onResult(Object result) {
        super.onResult(result);
    }

}
