/*
 * Passed to the vote sync in onTapped; both completion and error are ignored, so the vote already
 * written locally stays as it is.
 */
package com.telmerex.flocker.settings;

import com.brilezo.lock.sync.ResultCode;
import com.brilezo.lock.sync.TaskListener;

final class EmptyTaskCallback implements TaskListener {
    final SceneDetailFragment owner;

    EmptyTaskCallback(SceneDetailFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Enum<ResultCode> result) {
    }
}
