/*
 * Downloads one page of scenes for a designer code, stores them in the scenes-by-category content
 * provider, and records paging state in the default shared preferences. The request runs in
 * runInBackground. onResult turns each SceneV2Data into a row and bulk-inserts the page. When at
 * least one row goes in, it writes the fetch time, the total page count and the next page number
 * under keys that end in the designer code. A missing or empty scene list sets result to
 * ERROR_NO_DATA instead.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.ScenesByCategoryColumns;
import com.telmerex.locker.api.dtd.SceneV2Data;
import com.telmerex.locker.api.dtd.scene.SceneListByDesignerCodeResult;

import java.util.List;

final class DesignerSceneTask extends LoadTask {

    final int designerCode;
    final int pageIndex;
    /**
     * Fixed at 12 scenes per page by the constructor.
     */
    final int pageSize;

    DesignerSceneTask(Context context, TaskListener l, int code, int index) {
        super(context, l);
        this.designerCode = code;
        this.pageIndex = index;
        this.pageSize = 12;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.getDesignerScenes(this,
                SceneListByDesignerCodeResult.class, designerCode, pageIndex, pageSize);
    }

    @Override
    protected final void onResult(Object result) {
        super.onResult(result);

        if (result instanceof SceneListByDesignerCodeResult) {
            SceneListByDesignerCodeResult r = (SceneListByDesignerCodeResult) result;
            if (r == null) {
                this.result = ResultCode.ERROR_DATA;
            } else {
                List<SceneV2Data> scenes = r.getScenes();
                // Null and empty lists both count as no data, so the provider and prefs are left
                // untouched.
                if (null == scenes || 0 == scenes.size()) {
                    this.result = ResultCode.ERROR_NO_DATA;
                } else {
                    ContentValues[] cvs = new ContentValues[scenes.size()];
                    // Page indices start at 1 here, and only the first page marks its first row
                    // with isFirstPage.
                    boolean needCache = 1 == pageIndex;
                    int index = 0;
                    for (SceneV2Data data : scenes) {
                        ContentValues cv = new ContentValues();
                        // code and type tag each row as a designer listing; fillSceneValues then
                        // adds the scene's own columns.
                        cv.put("code",
                                String.valueOf(designerCode));
                        cv.put("type",
                                2);
                        SceneLoader.fillSceneValues(data, cv);
                        if (0 == index && needCache) {
                            cv.put("isFirstPage", true);
                        }

                        cvs[index] = cv;
                        index++;
                    }

                    int count = FLockerApp.appContext.getContentResolver().bulkInsert(
                            ScenesByCategoryColumns.contentUri, cvs);

                    // Prefs change only when the provider reports inserted rows, so a failed
                    // insert keeps the previous paging state.
                    if (count > 0) {
                        final long time = System.currentTimeMillis();
                        final String key = "key_pref_designer_updated_" + designerCode;
                        final String pageCount = "key_pref_designer_pages_num_" + designerCode;
                        final String pageCurrent = "key_pref_designer_pages_current_" + designerCode;

                        SharedPreferences prefs = FLockerApp.appContext.getSharedPreferences(
                                "default_shared_prefs",
                                Context.MODE_PRIVATE);
                        // Keys carry the designer code, so designer 7 uses
                        // key_pref_designer_updated_7. After page 1,
                        // key_pref_designer_pages_current_7 becomes 2 and
                        // key_pref_designer_pages_num_7 holds the server's total. commit writes
                        // synchronously.
                        prefs.edit()
                                .putLong(key, time)
                                .putInt(pageCount, r.getTotalPage())
                                .putInt(pageCurrent, pageIndex + 1)
                                .commit();
                    }
                }
            }
        }
    }
}
