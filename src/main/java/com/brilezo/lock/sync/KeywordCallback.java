/*
 * Replaces the server-provided search keywords in the hot key provider and copies them into the
 * caller's list as maps with a "name" key. Rows of key_type 0 are deleted and the fresh set is
 * bulk inserted, and the sync time is saved when rows went in. Exceptions are caught and dropped,
 * and the failure callbacks do nothing.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.HotKeyColumns;
import com.telmerex.locker.api.dtd.scene.KeywordListResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class KeywordCallback implements ResultCallback {

    /**
     * Caller's list; the local list in onSuccess has the same name, so the appends go through
     * this.keywordList.
     */
    final List keywordList;

    KeywordCallback(final List keywordList) {
        this.keywordList = keywordList;
    }

    @Override
    public final void onSuccess(final Object resultObject) {
        try {
            if (resultObject instanceof KeywordListResult) {
                KeywordListResult result = (KeywordListResult) resultObject;
                List<String> keywordList = result.getKeywords();
                // A null or empty reply leaves both the provider and the caller's list unchanged.
                if (keywordList != null && keywordList.size() != 0) {
                    ContentValues[] valuesArray = new ContentValues[keywordList
                            .size()];
                    Iterator<String> iterator = keywordList.iterator();
                    int startIdx = 0;
                    while (iterator.hasNext()) {
                        String keyword = iterator.next();
                        ContentValues values = new ContentValues();
                        values.put("name", keyword);
                        // service端搜索关键字，key_type=0
                        values.put("key_type", 0);
                        valuesArray[startIdx++] = values;
                        Map<String, String> item = new HashMap<String, String>();
                        item.put("name", keyword);
                        this.keywordList.add(item);
                    }
                    // Only key_type 0 rows are removed, so key_type 1 rows such as those
                    // SceneKeywordTask writes stay. The delete runs just before the insert so the
                    // old and new keyword sets are not mixed.
                    FLockerApp.appContext.getContentResolver().delete(
                            HotKeyColumns.contentUri,
                            "key_type=?",
                            new String[]{"0"});
                    int insertedNum = FLockerApp.appContext
                            .getContentResolver().bulkInsert(
                                    HotKeyColumns.contentUri, valuesArray);
                    // The caller's list already holds the keywords at this point, whatever the
                    // insert returns.
                    if (insertedNum > 0) {
                        SharedPreferences sp = FLockerApp.appContext
                                .getSharedPreferences(
                                        "default_shared_prefs",
                                        Context.MODE_PRIVATE);
                        sp.edit()
                                .putLong("prefs_scene_hot_keys_updated",
                                        System.currentTimeMillis()).commit();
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
