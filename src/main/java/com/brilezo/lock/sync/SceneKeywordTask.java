/*
 * Downloads scene search keywords newer than a known version and stores them in the new-scene
 * provider. SceneLoader fills each row, adds keys to a temporary map and returns a version, and
 * the highest one is saved as the new keys version. Preferences are committed before the hot key
 * pass. That pass counts search results for each key, inserts the keys as key_type 1 and then
 * removes type 1 rows with a count of zero. A null or empty list sets ERROR_NO_DATA.
 */
package com.brilezo.lock.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.HotKeyColumns;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.locker.api.dtd.scene.SceneKeywordData;
import com.telmerex.locker.api.dtd.scene.SceneKeywordListResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SceneKeywordTask extends LoadTask {

    /**
     * Version already held on the device, sent with the request and used as the starting point for
     * the highest version seen.
     */
    final long version;

    SceneKeywordTask(final Context context, final long version) {
        // A null listener is passed to the base task.
        super(context, null);
        this.version = version;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.getSearchTags(this, SceneKeywordListResult.class, version);
    }

    @Override
    protected final void onResult(final Object resultObject) {
        super.onResult(resultObject);
        if (resultObject instanceof SceneKeywordListResult) {
            SceneKeywordListResult result = (SceneKeywordListResult) resultObject;
            if (result == null) {
                this.result = ResultCode.ERROR_DATA;
            } else {
                List<SceneKeywordData> list = result.getKeywords();
                if (list != null && list.size() != 0) {
                    ContentValues[] values = new ContentValues[list.size()];
                    long newestVersion = version;
                    Map<String, String> tmpKeyList = new HashMap<String, String>();
                    int startIdx = 0;
                    for (SceneKeywordData keywordData : list) {
                        ContentValues initialValues = new ContentValues();
                        // This local version shadows the field, so this.version still refers to
                        // the baseline.
                        long version = SceneLoader.fillSceneKeys(
                                keywordData, initialValues, tmpKeyList);
                        // Keeps the highest version: with a baseline of 5 and rows returning 3, 8
                        // and 6, newestVersion ends at 8.
                        if (version > newestVersion) {
                            newestVersion = version;
                        }
                        values[startIdx++] = initialValues;
                    }
                    SharedPreferences sp = FLockerApp.appContext
                            .getSharedPreferences(
                                    "default_shared_prefs",
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit().putLong(
                            "prefs_scene_keys_updated",
                            System.currentTimeMillis());
                    // The version key is written only when some row was newer than the baseline,
                    // so a reply with nothing newer keeps the stored version.
                    if (newestVersion != this.version) {
                        editor.putLong(
                                "prefs_scene_keys_version",
                                newestVersion);
                    }
                    ContentResolver cr = FLockerApp.appContext
                            .getContentResolver();
                    int insertedNum = cr.bulkInsert(NewSceneContract.contentUri,
                            values);
                    if (insertedNum > 0) {
                        // The hot key sync time that KeywordCallback writes is reset to 0 when
                        // scene rows were inserted.
                        editor.putLong("prefs_scene_hot_keys_updated", 0L);
                    }
                    // One commit covers the sync time, the version and the hot key reset, before
                    // any hot key rows are touched.
                    editor.commit();

                    if (tmpKeyList.size() > 0) {
                        ContentValues[] valuesArray = new ContentValues[tmpKeyList
                                .size()];
                        startIdx = 0;
                        for (Map.Entry<String, String> item : tmpKeyList
                                .entrySet()) {
                            valuesArray[startIdx] = new ContentValues();
                            String key = item.getValue();
                            // The map's values are used as key names, and each gets its count from
                            // SceneDatabase.countSearchResults.
                            int num = SceneDatabase.countSearchResults(
                                    FLockerApp.appContext, key);
                            valuesArray[startIdx].put("key_type", 1);
                            valuesArray[startIdx].put("name", key);
                            valuesArray[startIdx].put("key_times",
                                    num);
                            startIdx++;
                        }
                        int insertRows = cr.bulkInsert(
                                HotKeyColumns.contentUri, valuesArray);
                        if (insertRows > 0) {
                            // Zero-count type 1 rows are removed only after an insert that reports
                            // rows; if the insert adds nothing, they stay in place.
                            cr.delete(HotKeyColumns.contentUri,
                                    "key_times=? AND key_type=?", new String[]{"0", "1"});
                        }
                    }
                } else {
                    this.result = ResultCode.ERROR_NO_DATA;
                }
            }
        }
    }

}
