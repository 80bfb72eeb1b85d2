/*
 * Casts a vote on a shared DIY scene. The scene code, share code and direction are captured at
 * construction and sent to HttpSender in the background, with an up vote mapped to 1 and a down
 * vote to 2. The reply is handled only by LoadTask.
 */
package com.brilezo.lock.sync;

import android.content.Context;

import com.telmerex.diyshare.api.dtd.vote.DiySceneVoteOperateResult;

final class DiySceneVoteTask extends LoadTask {

    final String sceneCode;

    final String shareCode;

    final boolean voteUp;

    DiySceneVoteTask(Context context, TaskListener taskListener, String sceneCode, String shareCode,
            boolean voteUp) {
        super(context, taskListener);
        this.sceneCode = sceneCode;
        this.shareCode = shareCode;
        this.voteUp = voteUp;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.voteShareScene(this, DiySceneVoteOperateResult.class, sceneCode,
                shareCode, voteUp ? 1 : 2);
    }

    @Override
    protected final void onResult(Object result) {
        super.onResult(result);
    }

}
