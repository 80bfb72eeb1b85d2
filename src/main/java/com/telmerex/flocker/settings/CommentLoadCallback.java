/*
 * Completion listener for a comment fetch. It ends the loading state, reloads the activity's
 * comment list from the local scene database, and restores the paging values from shared
 * preferences. Diy scenes are keyed by share code and other scenes by scene id, each with its own
 * family of preference keys.
 */
package com.telmerex.flocker.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.widget.EmptyStates;
import com.brilezo.lock.sync.TaskListener;

final class CommentLoadCallback
    implements TaskListener
{
    final SceneCommentActivity activity;

    CommentLoadCallback(SceneCommentActivity scenecommentactivity)
    {
        activity = scenecommentactivity;
    }

    public final void onComplete()
    {
        // This call sits before the try, so the loading state ends even if the reload throws.
        SceneCommentActivity.finishLoading(activity);
        try
        {
            activity.comments.clear();
            SharedPreferences sharedpreferences = activity.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
            // A non-empty share code selects the diy query and keys. Otherwise sceneId is used;
            // scene 42, for example, reads key_pref_scene_comment_pages_num_42. Both page values
            // default to 1 when unset.
            if(!TextUtils.isEmpty(activity.shareCode))
            {
                activity.comments.addAll(SceneDatabase.queryCommentsByShareCode(activity, activity.shareCode, false));
                activity.pageCount = sharedpreferences.getInt((new StringBuilder("key_pref_diy_scene_comment_pages_num_")).append(activity.shareCode).toString(), 1);
                activity.page = sharedpreferences.getInt((new StringBuilder("key_pref_diy_scene_comment_pages_current_")).append(activity.shareCode).toString(), 1);
            } else
            {
                activity.comments.addAll(SceneDatabase.queryComments(activity, activity.sceneId, false));
                activity.pageCount = sharedpreferences.getInt((new StringBuilder("key_pref_scene_comment_pages_num_")).append(activity.sceneId).toString(), 1);
                activity.page = sharedpreferences.getInt((new StringBuilder("key_pref_scene_comment_pages_current_")).append(activity.sceneId).toString(), 1);
            }
            // An empty result switches to the empty state, and the adapter is still notified so
            // the list shows the cleared data.
            if(activity.comments.size() == 0)
                activity.updateEmptyView(EmptyStates.EMPTY, false);
            activity.adapter.notifyDataSetChanged();
            // Sets the detail fragment's static pendingReload flag.
            OnlineSceneDetailFragment.pendingReload = true;
            if(AppFeatures.debugLog)
                Log.d("FL.App", (new StringBuilder("onSuccess: mPageNum=")).append(activity.pageCount).append(",mPageNo=").append(activity.page).toString());
            // The footer is updated only when there is more than one page.
            if(activity.pageCount > 1)
                activity.updateFooter();
            return;
        }
        catch(Exception exception) { }
    }

    /**
     * The loading state also ends first on error.
     */
    public final void onError(Enum e)
    {
        SceneCommentActivity.finishLoading(activity);
        try
        {
            activity.updateEmptyView(EmptyStates.EMPTY, false);
            // Scrolls to three rows above the last visible one.
            activity.listView.smoothScrollToPosition(activity.listView.getLastVisiblePosition() - 3);
            return;
        }
        catch(Exception exception) { }
    }
}
