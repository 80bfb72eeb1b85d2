/*
 * Fetches one page of comments on a shared DIY scene in the background and caches it locally.
 * runInBackground hands HttpSender this task, the expected result class, the share code, the page
 * and a page size of 10. onResult first defers to LoadTask, then turns each returned comment into
 * a row at the comment URI, in reply order. The page bookkeeping in the default shared preferences
 * and SceneLoader's shared cacheHit flag change only when the bulk insert reports at least one
 * row.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;

import com.telmerex.diyshare.api.dtd.comment.DiySceneCommentData;
import com.telmerex.diyshare.api.dtd.comment.DiySceneCommentListResult;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.common.provider.CommentColumns;

import java.util.List;

final class DiySceneCommentListTask extends LoadTask {

    final String shareCode;

    /**
     * 1-based page number; page 1 marks the first inserted row as isFirstPage, and page + 1 is
     * saved as the next page to load.
     */
    final int page;

    final int pageSize;

    DiySceneCommentListTask(Context context, TaskListener taskListener, String shareCode, int page) {
        super(context, taskListener);
        this.shareCode = shareCode;
        this.page = page;
        // Fixed page size sent with every request from this task.
        this.pageSize = 10;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.getShareSceneComments(this, DiySceneCommentListResult.class, shareCode, page,
                pageSize);
    }

    @Override
    protected final void onResult(Object result) {
        super.onResult(result);
        if (result instanceof DiySceneCommentListResult) {
            DiySceneCommentListResult sceneCommentListResult = (DiySceneCommentListResult) result;
            if (sceneCommentListResult != null) {
                // Read once per reply so each comment can be compared against the scene's
                // uploader.
                String uploadUserId = DiySceneDao.getUploadUserId(
                        FLockerApp.appContext, shareCode);
                List<DiySceneCommentData> comments = sceneCommentListResult.getComments();
                // A null or empty list writes nothing, not even the fetch timestamp.
                if (comments != null && comments.size() != 0) {
                    ContentValues[] inserts = new ContentValues[comments.size()];
                    int i = 0;
                    boolean isFirstPage = page == 1;
                    for (DiySceneCommentData comment : comments) {
                        String userId = comment.getUserId();
                        ContentValues insertValues = new ContentValues();
                        insertValues.put("commenter",
                                comment.getCommenter());
                        insertValues.put("content", comment.getDetail());
                        insertValues
                                .put("share_code", shareCode);
                        insertValues.put("time", comment.getCommentTime());
                        insertValues.put("user_id", userId);
                        // comments written by the uploader of the scene are flagged
                        insertValues.put("commenter_prop",
                                userId.equals(uploadUserId) ? 2 : 0);
                        if (i == 0 && isFirstPage) {
                            insertValues.put("isFirstPage", true);
                        }
                        inserts[i++] = insertValues;
                    }
                    // The number of rows the provider reports as inserted; 0 leaves the timestamp
                    // and page counts as they were.
                    int scount = FLockerApp.appContext.getContentResolver().bulkInsert(
                            CommentColumns.contentUri, inserts);
                    if (scount > 0) {
                        // For example, after page 3 of a reply with 7 total pages, pages_num
                        // becomes 7 and pages_current becomes 4.
                        FLockerApp.appContext.getSharedPreferences(
                                "default_shared_prefs", Context.MODE_PRIVATE).edit()
                                .putLong("key_pref_diy_scene_comment_updated_" + shareCode,
                                        System.currentTimeMillis())
                                .putInt("key_pref_diy_scene_comment_pages_num_" + shareCode,
                                        sceneCommentListResult.getTotalPage())
                                .putInt("key_pref_diy_scene_comment_pages_current_" + shareCode,
                                        page + 1).commit();
                        SceneLoader.cacheHit = true;
                    }
                }
            }
        }
    }

}
