/*
 * Saves one scene's detail and its recommended scenes. Recommended codes from the reply become
 * rows in the scenes-by-category provider, with code "recommend_" plus the scene's code and type
 * 3. The detail row goes to the new-scene provider, and SceneLoader.cacheHit is set once it is
 * inserted. There is no try block, so an exception escapes to whoever calls onSuccess.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.common.provider.ScenesByCategoryColumns;
import com.telmerex.locker.api.dtd.scene.GetSceneDeatilResult;
import com.telmerex.locker.api.dtd.scene.SceneDetailData;

final class SceneDetailCallback implements ResultCallback {

    @Override
    public final void onSuccess(final Object resultObject) {
        if (resultObject instanceof GetSceneDeatilResult) {
            GetSceneDeatilResult result = (GetSceneDeatilResult) resultObject;
            SceneDetailData scene = result.getScene();
            String recommendCodes = result.getRecommendSceneCodes();
            if (!TextUtils.isEmpty(recommendCodes)) {
                // Splitting on commas gives one row per code, so "12,34" gives two rows; split
                // drops trailing empty pieces, so "12,34," also gives two.
                String[] codeArray = recommendCodes.split(",");
                if (codeArray != null && codeArray.length > 0) {
                    ContentValues[] valuesArray = new ContentValues[codeArray.length];
                    int startIdx = 0;
                    for (String code : codeArray) {
                        valuesArray[startIdx] = new ContentValues(
                                3);
                        valuesArray[startIdx].put("code",
                                "recommend_"
                                        + scene.getSceneCode());
                        valuesArray[startIdx].put("type",
                                3);
                        // The code is stored as the string piece from the split, without parsing.
                        valuesArray[startIdx].put(
                                "scene_id", code);
                        startIdx++;
                    }
                    FLockerApp.appContext.getContentResolver().bulkInsert(
                            ScenesByCategoryColumns.contentUri, valuesArray);
                }
            }
            ContentValues initialValues = new ContentValues();
            SceneLoader.fillSceneDetailValues(scene, initialValues);
            ContentValues[] valuesArray = {
                    initialValues
            };
            int insertedNum = FLockerApp.appContext.getContentResolver()
                    .bulkInsert(NewSceneContract.contentUri, valuesArray);
            if (insertedNum > 0) {
                // This callback only ever sets cacheHit to true, and only when the detail insert
                // reports rows.
                SceneLoader.cacheHit = true;
            }
        }
    }

    @Override
    public final void onException(final Exception e) {
    }

    @Override
    public final void onFailure(final Object resultObject) {
    }

}
