/*
 * Completion listener for posting a comment on an online scene, keyed by scene id. On success it
 * inserts the comment through the comment provider and puts it at the top of the activity's list.
 * It also clears both input fields, resets the scene's cached paging preferences and sets the
 * detail fragment's reload flag. On error it shows a failure toast.
 */
package com.telmerex.flocker.settings;

import android.content.ContentValues;
import android.content.Context;

import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.provider.CommentColumns;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.sync.ResultCode;
import com.brilezo.lock.sync.TaskListener;

import java.util.HashMap;

final class SceneCommentCallback
    implements TaskListener
{
    final SceneCommentActivity activity;
    final long time;

    SceneCommentCallback(SceneCommentActivity scenecommentactivity, long time)
    {
        activity = scenecommentactivity;
        this.time = time;
    }

    public final void onComplete()
    {
        // An exception at any step silently stops the steps after it, so the flag and the
        // statistics report can be skipped.
        try
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("commenter", activity.userCode);
            // The content is read from activity.commentText at completion time, while time was
            // fixed when this listener was built.
            contentvalues.put("content", activity.commentText);
            contentvalues.put("scene_id", Integer.valueOf(activity.sceneId));
            contentvalues.put("time", Long.valueOf(time));
            activity.getContentResolver().insert(CommentColumns.contentUri, contentvalues);
            // The map holds commenter, content and time but no scene id.
            HashMap hashmap = new HashMap();
            hashmap.put("commenter", activity.userCode);
            hashmap.put("content", activity.commentText);
            hashmap.put("time", Long.valueOf(time));
            activity.refreshUserInfo();
            if(activity.comments != null)
                activity.comments.add(0, hashmap);
            if(activity.adapter != null)
                activity.adapter.notifyDataSetChanged();
            if(activity.searchEdit != null)
                activity.searchEdit.setText(null);
            if(activity.commentEdit != null)
                activity.commentEdit.setText(null);
            // Keys are suffixed with the scene id; for 42, key_pref_scene_comment_pages_num_42 is
            // set to 1. The updated time is reset to 0 and the last time is set to now.
            activity.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).edit().putLong((new StringBuilder("key_pref_scene_comment_updated_")).append(activity.sceneId).toString(), 0L).putInt((new StringBuilder("key_pref_scene_comment_pages_num_")).append(activity.sceneId).toString(), 1).putLong((new StringBuilder("key_pref_scene_comment_last_time_")).append(activity.sceneId).toString(), System.currentTimeMillis()).commit();
            OnlineSceneDetailFragment.pendingReload = true;
            StatisticsReporter.reportSceneComment(activity.sceneId);
            return;
        }
        catch(Exception exception) { }
    }

    public final void onError(Enum<ResultCode> e)
    {
        // Debug logging depends on AppFeatures.debugLog, but the toast is shown on every error.
        if(AppFeatures.debugLog)
            FileLogger.debug("FL.App", (new StringBuilder("\u8BC4\u8BBA\u51FA\u9519:")).append(e).toString());
        DialogHelper.showToastResource(activity, R.string.tip_scene_comment_fail);
    }
}
