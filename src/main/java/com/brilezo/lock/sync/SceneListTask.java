/*
 * Fetches one page of scenes, starting at start with step entries, and caches them through the
 * scenes-by-page provider. onResult fills one row per scene, flags the first row of page 1 and
 * bulk-inserts the rows. When any rows were inserted, it stores the update times, page count and
 * current page in shared preferences.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.ScenesByPageColumns;
import com.telmerex.locker.api.dtd.GetSceneListResultV2;
import com.telmerex.locker.api.dtd.SceneV2Data;

import java.util.List;

final class SceneListTask extends LoadTask {
    final Context appContext;
    final long step;
    final long start;

    SceneListTask(Context context, TaskListener listener, long start, long step, Context appContext) {
        super(context, listener);
        this.start = start;
        this.step = step;
        this.appContext = appContext;
    }

    @Override
    protected void runInBackground() {
        HttpSender.getAllKernelScenes(this, GetSceneListResultV2.class, start, step);
    }

    @Override
    protected void onResult(Object result) {
        super.onResult(result);
        if (!(result instanceof GetSceneListResultV2)) {
            return;
        }
        GetSceneListResultV2 data = (GetSceneListResultV2) result;
        if (data == null) {
            this.result = ResultCode.ERROR_DATA;
            return;
        }
        List<SceneV2Data> sceneList = data.getSceneList();
        // A missing or empty list gives ERROR_NO_DATA and nothing is written.
        if (sceneList == null || sceneList.size() == 0) {
            this.result = ResultCode.ERROR_NO_DATA;
            return;
        }
        ContentValues[] sceneArray = new ContentValues[sceneList.size()];
        boolean first = false;
        if (1 == start) {
            first = true;
        }
        int index = 0;
        for (SceneV2Data sceneData : sceneList) {
            ContentValues scene = new ContentValues();
            SceneLoader.fillSceneValues(sceneData, scene);
            if (index == 0 && first) {
                scene.put("isFirstPage", true);
            }
            sceneArray[index++] = scene;
        }

        int count = FLockerApp.appContext.getContentResolver().bulkInsert(ScenesByPageColumns.contentUri, sceneArray);
        if (count > 0) {
            // Both divisions by 12 are integer divisions. Step 24 with 5 total pages stores 10
            // pages and current page start+2, and step 12 stores the total and start+1. A step
            // below 12 adds nothing to start.
            appContext.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putLong("pref_key_all_updated", System.currentTimeMillis())
                    .putInt("key_pref_all_pages_num", (int) (data.getTotalPage() * step / 12))
                    .putInt("key_pref_all_pages_current", (int) (start + step / 12))
                    .putLong("pref_key_all_preview_updated", System.currentTimeMillis())
                    .commit();
        }
    }
}
