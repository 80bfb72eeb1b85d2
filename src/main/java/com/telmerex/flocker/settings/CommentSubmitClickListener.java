/*
 * Click handler that requests the scene ranking for the current scene and page, with
 * activity.callback as the listener. The request is skipped while a load is showing or when
 * DialogHelper.checkRequirements returns true.
 */
package com.telmerex.flocker.settings;

import android.view.View;

import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.widget.EmptyStates;

final class CommentSubmitClickListener
    implements android.view.View.OnClickListener
{
    final SceneCommentActivity activity;

    CommentSubmitClickListener(SceneCommentActivity scenecommentactivity)
    {
        activity = scenecommentactivity;
    }

    public final void onClick(View view)
    {
        if(activity.emptyView.getState() != EmptyStates.LOADING && !DialogHelper.checkRequirements(activity, R.string.brilezo_scence_data_title, true, true))
        {
            // Setting LOADING before the request makes a second click during the fetch fail the
            // LOADING check.
            activity.updateEmptyView(EmptyStates.LOADING, true);
            SceneLoader.fetchSceneRanking(activity, activity.callback, activity.sceneId, activity.page);
        }
    }
}
