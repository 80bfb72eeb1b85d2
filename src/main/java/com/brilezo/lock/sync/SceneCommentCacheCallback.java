/*
 * Caches the first page of comments on a scene, identified by an int scene id, when a request
 * succeeds. Each comment becomes one row in a bulk insert at the comment URI, and commenter_prop
 * is taken from the reply itself. The fetch time and page counts are then saved in the default
 * shared preferences under keys ending with the scene id. The failure and exception callbacks do
 * nothing.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.CommentColumns;
import com.telmerex.locker.api.dtd.scene.SceneCommentDate;
import com.telmerex.locker.api.dtd.scene.SceneCommentListResult;

import java.util.List;

final class SceneCommentCacheCallback implements ResultCallback {

    final int sceneId;

    /**
     * Fixed at 1, so the first row is always flagged isFirstPage and the next page saved is always
     * 2.
     */
    final int page;

    SceneCommentCacheCallback(int sceneId) {
        this.sceneId = sceneId;
        page = 1;
    }

    @Override
    public final void onSuccess(Object result) {
        if (result instanceof SceneCommentListResult) {
            SceneCommentListResult sceneCommentListResult = (SceneCommentListResult) result;
            if (sceneCommentListResult != null) {
                List<SceneCommentDate> comments = sceneCommentListResult.getComments();
                if (comments != null) {
                    // An empty list skips the bulk insert, but the timestamp and page counts are
                    // still written, so an empty reply is recorded as fetched.
                    if ( comments.size() != 0 ) {
                        ContentValues[] inserts = new ContentValues[comments.size()];
                        int i = 0;
                        boolean isFirstPage = 1 == page;
                        for (SceneCommentDate comment : comments) {
                            ContentValues insertValues = new ContentValues();
                            insertValues.put("commenter", comment.getCommenter());
                            insertValues.put("content", comment.getDetail());
                            insertValues.put("scene_id", sceneId);
                            insertValues.put("time", comment.getCommentTime());
                            insertValues.put("commenter_prop", comment.getCommenterProp());
                            if (i == 0 && isFirstPage) {
                                insertValues.put("isFirstPage", true);
                            }
                            inserts[i++] = insertValues;
                        }
                        FLockerApp.appContext.getContentResolver().bulkInsert(
                                CommentColumns.contentUri, inserts);
                    }
                    // The total page count comes from the reply, and pages_current holds the next
                    // page to request.
                    FLockerApp.appContext.getSharedPreferences(
                            "default_shared_prefs", Context.MODE_PRIVATE).edit()
                            .putLong("key_pref_scene_comment_updated_" + sceneId,
                                    System.currentTimeMillis())
                            .putInt("key_pref_scene_comment_pages_num_" + sceneId,
                                    sceneCommentListResult.getTotalPage())
                            .putInt("key_pref_scene_comment_pages_current_" + sceneId,
                                    page + 1).commit();
                    // Set whenever the comment list is non-null, even if it was empty.
                    SceneLoader.cacheHit = true;
                }
            }
        }
    }

    @Override
    public final void onFailure(Object result) {
    }

    @Override
    public final void onException(Exception e) {
    }

}
