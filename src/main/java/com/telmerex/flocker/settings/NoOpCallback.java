package com.telmerex.flocker.settings;

import com.brilezo.lock.sync.ResultCode;
import com.brilezo.lock.sync.TaskListener;

/**
 * Listener that ignores both completion and errors.
 */
final class NoOpCallback implements TaskListener
{
    final SceneDetailFragment2 fragment;

    NoOpCallback(SceneDetailFragment2 scenedetailfragment2)
    {
        fragment = scenedetailfragment2;
    }

    public final void onComplete()
    {
    }

    public final void onError(Enum<ResultCode> e)
    {
    }
}
