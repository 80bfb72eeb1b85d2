/*
 * Fetches brief records for the scenes named by a code string and bulk inserts them into the
 * new-scene provider, with SceneLoader filling each row; no timestamp is saved.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.locker.api.dtd.SceneBriefListResult;
import com.telmerex.locker.api.dtd.SceneV2Data;

import java.util.List;

final class SceneBriefTask extends LoadTask {

    /**
     * Passed to the request as given; the reply may hold several scenes, and each becomes one row.
     */
    final String sceneCode;

    SceneBriefTask(final Context context, final TaskListener callback,
                   final String sceneCode) {
        super(context, callback);
        this.sceneCode = sceneCode;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.getSceneBriefsByCodes(this, SceneBriefListResult.class,
                sceneCode);
    }

    @Override
    protected final void onResult(final Object resultObject) {
        super.onResult(resultObject);
        if (resultObject instanceof SceneBriefListResult) {
            SceneBriefListResult resultList = (SceneBriefListResult) resultObject;
            if (resultList == null) {
                this.result = ResultCode.ERROR_DATA;
            } else {
                List<SceneV2Data> scenes = resultList.getScenes();
                // Unlike the list tasks, an empty or missing scene list reports ERROR_DATA, not
                // ERROR_NO_DATA.
                if (scenes == null || scenes.size() == 0) {
                    this.result = ResultCode.ERROR_DATA;
                } else {
                    ContentValues[] valuesArray = new ContentValues[scenes.size()];
                    int startIdx = 0;
                    for (SceneV2Data scene : scenes) {
                        ContentValues values = new ContentValues();
                        SceneLoader.fillSceneValues(scene, values);
                        valuesArray[startIdx++] = values;
                    }
                    // The insert count is not checked, so the result code does not depend on how
                    // many rows went in.
                    FLockerApp.appContext.getContentResolver().bulkInsert(NewSceneContract.contentUri, valuesArray);
                }
            }
        }
    }
}
