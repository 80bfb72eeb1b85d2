/*
 * Task listener whose completion and error callbacks both do nothing, so a caller can start a task
 * without reacting to its outcome.
 */
package com.telmerex.flocker.settings;

import com.brilezo.lock.sync.ResultCode;
import com.brilezo.lock.sync.TaskListener;

final class NoOpCallback implements TaskListener
{
    final OnlineSceneDetailFragment fragment;

    NoOpCallback(OnlineSceneDetailFragment detailFragment)
    {
        fragment = detailFragment;
    }

    public final void onComplete()
    {
    }

    public final void onError(Enum<ResultCode> e)
    {
    }
}
