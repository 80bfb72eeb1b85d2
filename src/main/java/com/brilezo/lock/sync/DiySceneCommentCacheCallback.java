/*
 * Caches the first page of comments on a shared DIY scene when a request succeeds. Each comment in
 * the reply becomes one row, and all rows go in one bulk insert at the comment URI through the
 * content resolver. The fetch time and page counts are then saved in the default shared
 * preferences. The share code given at construction keys both the rows and the preference keys.
 * The failure and exception callbacks do nothing, so in those cases nothing is cached or recorded.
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

final class DiySceneCommentCacheCallback implements ResultCallback {

    final String shareCode;

    /**
     * Fixed at 1, so isFirstPage is always true and the saved current page is always 2.
     */
    final int page;

    DiySceneCommentCacheCallback(String shareCode) {
        this.shareCode = shareCode;
        page = 1;
    }

    @Override
    public final void onSuccess(Object result) {
        // A null or differently typed result writes nothing at all.
        if (result instanceof DiySceneCommentListResult) {
            DiySceneCommentListResult sceneCommentListResult = (DiySceneCommentListResult) result;
            if (sceneCommentListResult != null) {
                // Read once per reply, so every comment is compared against the same uploader id.
                String uploadUserId = DiySceneDao.getUploadUserId(
                        FLockerApp.appContext, shareCode);
                List<DiySceneCommentData> comments = sceneCommentListResult.getComments();
                if (comments != null) {
                    // An empty list skips the insert but still falls through to the preference
                    // writes, so an empty reply is recorded as fetched.
                    if ( comments.size() != 0 ) {
                        ContentValues[] inserts = new ContentValues[comments.size()];
                        int i = 0;
                        boolean isFirstPage = 1 == page;
                        for (DiySceneCommentData comment : comments) {
                            String userId = comment.getUserId();
                            ContentValues insertValues = new ContentValues();
                            insertValues.put("commenter",
                                    comment.getCommenter());
                            insertValues.put("content",
                                    comment.getDetail());
                            insertValues.put("share_code", shareCode);
                            insertValues.put("time",
                                    comment.getCommentTime());
                            insertValues.put("user_id", userId);
                            // 2 marks a comment whose user id matches the scene's uploader; every
                            // other comment gets 0.
                            insertValues.put("commenter_prop",
                                    userId.equals(uploadUserId) ? 2 : 0);
                            // Only the first row of the batch carries the isFirstPage flag.
                            if (i == 0 && isFirstPage) {
                                insertValues.put("isFirstPage", true);
                            }
                            inserts[i++] = insertValues;
                        }
                        FLockerApp.appContext.getContentResolver().bulkInsert(
                                CommentColumns.contentUri, inserts);
                    }
                    // Each key ends with the share code, and pages_current holds the next page to
                    // request, so page 1 stores 2.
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

    @Override
    public final void onFailure(Object result) {
    }

    @Override
    public final void onException(Exception e) {
    }

}
