/*
 * Stores the topic list from the server in the topic provider. Each topic's name, id, icon URL,
 * description, type, position and time-sensitive flag become a row. After an insert that reports
 * rows, two timestamps are saved and SceneLoader.cacheHit is set. Exceptions are caught and
 * dropped, and the failure callbacks do nothing.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.provider.TopicColumns;
import com.telmerex.locker.api.dtd.subject.SubjectData;
import com.telmerex.locker.api.dtd.subject.SubjectResult;

import java.util.List;

final class TopicCallback implements ResultCallback {

    /**
     * Newest time supplied by the caller; it is stored as the topics-new timestamp, and 0 means
     * the current time is used instead.
     */
    final long newestTime;

    TopicCallback(final long newestTime) {
        this.newestTime = newestTime;
    }

    @Override
    public final void onSuccess(final Object resultObject) {
        try {
            if (resultObject instanceof SubjectResult) {
                SubjectResult result = (SubjectResult) resultObject;
                List<SubjectData> topicList = result.getSubjects();
                // A null or empty list writes nothing and leaves cacheHit and both timestamps
                // unchanged.
                if (topicList != null && topicList.size() > 0) {
                    ContentValues[] valuesArray = new ContentValues[topicList
                            .size()];
                    // The label directory is made once for each non-empty reply, before any row is
                    // built.
                    FlockerUtils.getOrCreateDir("/DockLock_Full/label/");
                    int startIdx = 0;
                    for (SubjectData topic : topicList) {
                        ContentValues values = new ContentValues();
                        values
                                .put("name",
                                        topic.getName());
                        values.put("code", topic.getId());
                        values
                                .put(
                                        "thumb",
                                        topic.getIconUrl());
                        values
                                .put(
                                        "info",
                                        topic.getSubjectDesc());
                        values
                                .put(
                                        "type",
                                        topic.getSubjectType());
                        values
                                .put(
                                        "position",
                                        topic.getSubjectPosition());
                        // A null or empty time-sensitive value is stored as "0"; any other string
                        // is kept as given, so "1" stays "1".
                        values
                                .put(
                                        "time_sensitive",
                                        TextUtils.isEmpty(topic.getTimeSensitive()) ? "0"
                                                : topic.getTimeSensitive());
                        valuesArray[startIdx++] = values;
                    }
                    int insertedNum = FLockerApp.appContext
                            .getContentResolver().bulkInsert(
                                    TopicColumns.contentUri, valuesArray);
                    if (insertedNum > 0) {
                        SharedPreferences sp = FLockerApp.appContext
                                .getSharedPreferences(
                                        "default_shared_prefs",
                                        Context.MODE_PRIVATE);
                        // Both timestamps go in one commit. The sync time is always now, and the
                        // topics-new time is newestTime unless that is 0, so a caller passing 0
                        // gets the current time in both keys.
                        sp
                                .edit()
                                .putLong(
                                        "key_pref_topics_updated",
                                        System.currentTimeMillis())
                                .putLong(
                                        "key_pref_topics_new_updated",
                                        newestTime == 0 ? System
                                                .currentTimeMillis()
                                                : newestTime).commit();
                        // cacheHit is set only after a non-zero insert; SceneDetailCallback sets
                        // the same flag.
                        SceneLoader.cacheHit = true;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onException(final Exception e) {
    }

    @Override
    public final void onFailure(final Object resultObject) {
    }

}
