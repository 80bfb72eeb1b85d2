/*
 * Loads one page of comments on a scene in the background and stores them locally. runInBackground
 * sends HttpSender the scene id, the page and a fixed page size of 10, along with the expected
 * result class. onResult defers to LoadTask, then writes each comment as a row at the comment URI
 * in reply order. The preferences and SceneLoader's cacheHit flag change only when the insert
 * reports rows, whereas SceneCommentCacheCallback records even an empty page.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.CommentColumns;
import com.telmerex.locker.api.dtd.scene.SceneCommentDate;
import com.telmerex.locker.api.dtd.scene.SceneCommentListResult;

import java.util.List;

final class SceneCommentListTask extends LoadTask {

    final int sceneId;

    /**
     * 1-based; after a successful insert page + 1 is stored as the next page, so page 2 stores 3.
     */
    final int page;

    final int pageSize;

    SceneCommentListTask(Context context, TaskListener taskListener, int sceneId, int page) {
        super(context, taskListener);
        this.sceneId = sceneId;
        this.page = page;
        this.pageSize = 10;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.getSceneComments(this, SceneCommentListResult.class, sceneId, page, pageSize);
    }

    @Override
    protected final void onResult(Object result) {
        super.onResult(result);
        if (result instanceof SceneCommentListResult) {
            SceneCommentListResult sceneCommentListResult = (SceneCommentListResult) result;
            if (sceneCommentListResult != null) {
                List<SceneCommentDate> comments = sceneCommentListResult.getComments();
                // A null or empty list leaves both the cache and the preferences as they were.
                if (comments != null && comments.size() != 0) {
                    ContentValues[] inserts = new ContentValues[comments.size()];
                    int i = 0;
                    boolean isFirstPage = page == 1;
                    for (SceneCommentDate comment : comments) {
                        ContentValues insertValues = new ContentValues();
                        insertValues.put("commenter", comment.getCommenter());
                        insertValues.put("content", comment.getDetail());
                        insertValues.put("scene_id", sceneId);
                        insertValues.put("time", comment.getCommentTime());
                        // Taken as the server sends it, not derived from any user id.
                        insertValues.put("commenter_prop", comment.getCommenterProp());
                        // only the first row of the first page is marked
                        if (i == 0 && isFirstPage) {
                            insertValues.put("isFirstPage", true);
                        }
                        inserts[i++] = insertValues;
                    }
                    // The number of rows inserted; 0 skips all the bookkeeping below.
                    int scount = FLockerApp.appContext.getContentResolver().bulkInsert(
                            CommentColumns.contentUri, inserts);
                    if (scount > 0) {
                        FLockerApp.appContext.getSharedPreferences("default_shared_prefs",
                                Context.MODE_PRIVATE).edit()
                                .putLong("key_pref_scene_comment_updated_" + sceneId, System.currentTimeMillis())
                                .putInt("key_pref_scene_comment_pages_num_" + sceneId, sceneCommentListResult.getTotalPage())
                                .putInt("key_pref_scene_comment_pages_current_" + sceneId, page + 1).commit();
                        // Raised only after the preferences have been committed.
                        SceneLoader.cacheHit = true;
                    }
                }
            }
        }
    }
}
