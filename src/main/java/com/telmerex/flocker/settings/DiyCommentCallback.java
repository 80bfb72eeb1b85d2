/*
 * Completion listener for posting a comment on a diy scene. On success it stores the comment
 * through the comment content provider, adds the same fields to the top of the activity's
 * in-memory list, clears both input fields and resets the scene's cached comment paging
 * preferences. On error it shows a failure toast.
 */
package com.telmerex.flocker.settings;

import android.content.ContentValues;
import android.content.Context;

import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.common.provider.CommentColumns;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.sync.ResultCode;
import com.brilezo.lock.sync.TaskListener;

import java.util.HashMap;

final class DiyCommentCallback
    implements TaskListener
{
    final SceneCommentActivity activity;
    final String content;
    final long time;
    /**
     * This shareCode is compared with the scene's uploader id, while the stored row and the
     * preference keys use activity.shareCode.
     */
    final String shareCode;

    DiyCommentCallback(SceneCommentActivity scenecommentactivity, String content, long time, String shareCode)
    {
        activity = scenecommentactivity;
        this.content = content;
        this.time = time;
        this.shareCode = shareCode;
    }

    public final void onComplete()
    {
        // An exception at any step silently stops the steps after it, so the flag and the
        // statistics report can be skipped.
        try
        {
            ContentValues contentvalues = new ContentValues(5);
            contentvalues.put("commenter", activity.userCode);
            contentvalues.put("content", content);
            contentvalues.put("share_code", activity.shareCode);
            contentvalues.put("time", Long.valueOf(time));
            // The uploader id is looked up by activity.shareCode but compared with the shareCode
            // passed to the constructor.
            String uploaderId = DiySceneDao.getUploadUserId(activity, activity.shareCode);
            int commenterProp = 0;
            // the scene's uploader gets commenter_prop 2
            if(shareCode.equals(uploaderId))
                commenterProp = 2;
            contentvalues.put("commenter_prop", Integer.valueOf(commenterProp));
            activity.getContentResolver().insert(CommentColumns.contentUri, contentvalues);
            // The map carries the same commenter, content, time and prop as the stored row,
            // without the share code. Index 0 puts the new comment first.
            HashMap hashmap = new HashMap();
            hashmap.put("commenter", activity.userCode);
            hashmap.put("content", content);
            hashmap.put("time", Long.valueOf(time));
            hashmap.put("commenter_prop", Integer.valueOf(commenterProp));
            activity.refreshUserInfo();
            if(activity.comments != null)
                activity.comments.add(0, hashmap);
            if(activity.adapter != null)
                activity.adapter.notifyDataSetChanged();
            if(activity.searchEdit != null)
                activity.searchEdit.setText(null);
            if(activity.commentEdit != null)
                activity.commentEdit.setText(null);
            // Under keys suffixed with the share code, the updated time becomes 0, the page count
            // becomes 1 and the last time becomes now. commit writes synchronously.
            activity.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).edit().putLong((new StringBuilder("key_pref_diy_scene_comment_updated_")).append(activity.shareCode).toString(), 0L).putInt((new StringBuilder("key_pref_diy_scene_comment_pages_num_")).append(activity.shareCode).toString(), 1).putLong((new StringBuilder("key_pref_diy_scene_comment_last_time_")).append(activity.shareCode).toString(), System.currentTimeMillis()).commit();
            // Raises SceneDetailFragment's static pendingRefresh flag.
            SceneDetailFragment.pendingRefresh = true;
            StatisticsReporter.reportDiyComment(activity.shareCode);
            return;
        }
        catch(Exception exception) { }
    }

    public final void onError(Enum<ResultCode> e)
    {
        // Logging depends on AppFeatures.debugLog, but the toast below is shown on every error.
        if(AppFeatures.debugLog)
            FileLogger.debug("FL.App", (new StringBuilder("\u8BC4\u8BBA\u51FA\u9519:")).append(e).toString());
        DialogHelper.showToastResource(activity, R.string.tip_scene_comment_fail);
    }
}
