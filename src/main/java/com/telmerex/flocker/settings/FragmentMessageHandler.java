/*
 * Dispatches the online detail fragment's messages by their what code. Because the no-argument
 * Handler constructor binds to the creating thread's looper, the view changes run on that thread.
 */
package com.telmerex.flocker.settings;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

final class FragmentMessageHandler extends Handler
{
    final OnlineSceneDetailFragment fragment;

    FragmentMessageHandler(OnlineSceneDetailFragment detailFragment)
    {
        fragment = detailFragment;
    }

    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        // Message 1 hides the background view.
        case 1:
            fragment.backgroundView.setVisibility(View.GONE);
            break;

        case 2:
            // The debug line is written only when debugLog is on.
            if(AppFeatures.debugLog)
                FileLogger.debug(OnlineSceneDetailFragment.TAG, "request info:");
            // The vote count is reloaded before the scene info is refreshed.
            fragment.reloadVoteCount();
            fragment.refreshSceneInfo();
            // falls through to the default handling
        default:
            super.handleMessage(message);
            break;
        }
    }
}
