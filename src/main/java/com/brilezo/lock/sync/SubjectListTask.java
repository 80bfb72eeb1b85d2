/*
 * Loads the scenes of one subject and caches them as rows in the subject-scenery provider.
 * runInBackground requests them from HttpSender by subject id. onResult defers to LoadTask, then
 * builds one row per scene, tagged with the subject id as code and type 1, and
 * SceneLoader.fillSceneValues adds the scene's own columns. When the insert reports rows, the
 * update time and a page count of 1 are saved. A null or empty scene list records ERROR_NO_DATA in
 * the task's result instead.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.SubjectSceneryColumns;
import com.telmerex.locker.api.dtd.SceneV2Data;
import com.telmerex.locker.api.dtd.subject.SubjectListResult;

import java.util.List;

final class SubjectListTask extends LoadTask {

    final long subjectId;

    SubjectListTask(Context context, TaskListener taskListener, long subjectId) {
        super(context, taskListener);
        this.subjectId = subjectId;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.getSubjectScenes(this, SubjectListResult.class, subjectId);
    }

    @Override
    protected final void onResult(Object result) {
        super.onResult(result);
        if (result instanceof SubjectListResult) {
            SubjectListResult response = (SubjectListResult) result;
            if (response == null) {
                this.result = ResultCode.ERROR_DATA;
            } else {
                List<SceneV2Data> infos = response.getScenes();
                if ( null != infos && infos.size() != 0 ) {
                    ContentValues[] inserts = new ContentValues[infos.size()];
                    int i = 0;
                    for (SceneV2Data di : infos) {
                        ContentValues cv = new ContentValues();
                        // The numeric subject id is stored as text in the code column.
                        cv.put("code", String.valueOf(subjectId));
                        cv.put("type", 1);
                        SceneLoader.fillSceneValues(di, cv);
                        // All scenes arrive in one reply, so the first row is always marked as the
                        // start of the first page.
                        if (i == 0) {
                            cv.put("isFirstPage", true);
                        }
                        inserts[i++] = cv;
                    }
                    int scount = FLockerApp.appContext.getContentResolver().bulkInsert(
                            SubjectSceneryColumns.contentUri, inserts);
                    // With 0 rows inserted the preferences keep their old values; otherwise the
                    // whole subject counts as one page.
                    if (scount > 0) {
                        FLockerApp.appContext.getSharedPreferences(
                                "default_shared_prefs", Context.MODE_PRIVATE).edit()
                                .putLong("key_pref_topic_updated_" + subjectId,
                                        System.currentTimeMillis())
                                .putInt("key_pref_topic_pages_num_" + subjectId, 1).commit();
                    }
                } else {
                    this.result = ResultCode.ERROR_NO_DATA;
                }
            }
        }
    }

}
