/*
 * Fetches one page of scenes for a category and stores them in the scenes-by-category provider.
 * runInBackground asks HttpSender for the page. onResult turns each scene into a row keyed by the
 * category id with type 0, marks the first row of page 1 and bulk inserts the rows. When any row
 * went in, it saves the sync time, the total page count and the next page number under keys
 * suffixed with the category id. An empty or missing scene list sets the result to ERROR_NO_DATA.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.ScenesByCategoryColumns;
import com.telmerex.locker.api.dtd.GetSceneListResultV2;
import com.telmerex.locker.api.dtd.SceneV2Data;

import java.util.List;

final class CategorySceneListTask extends LoadTask {

    final long categoryId;

    final int page;

    final int pageSize;

    CategorySceneListTask(final Context context, final TaskListener callback,
                   final long categoryId, final int page) {
        super(context, callback);
        this.categoryId = categoryId;
        this.page = page;
        // Page size is fixed at 12 scenes for every request.
        this.pageSize = 12;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.getScenesByLabel(this, GetSceneListResultV2.class,
                categoryId, page, pageSize);
    }

    @Override
    protected final void onResult(final Object resultObject) {
        super.onResult(resultObject);
        if (resultObject instanceof GetSceneListResultV2) {
            GetSceneListResultV2 result = (GetSceneListResultV2) resultObject;
            if (result == null) {
                this.result = ResultCode.ERROR_DATA;
            } else {
                List<SceneV2Data> sceneList = result.getSceneList();
                if (sceneList != null && sceneList.size() != 0) {
                    ContentValues[] valuesArray = new ContentValues[sceneList
                            .size()];
                    // Only the first row of page 1 carries isFirstPage; later rows, and every row
                    // of other pages, leave that column unset.
                    boolean firstPage = 1 == page;
                    // startIdx fills the array in list order; the array is sized to the list, so
                    // each slot is filled exactly once.
                    int startIdx = 0;
                    for (SceneV2Data scene : sceneList) {
                        ContentValues values = new ContentValues();
                        values.put("code",
                                String.valueOf(categoryId));
                        values.put("type",
                                0);

                        SceneLoader.fillSceneValues(scene, values);

                        if (startIdx == 0 && firstPage) {
                            values.put("isFirstPage",
                                    true);
                        }
                        valuesArray[startIdx++] = values;
                    }
                    int insertedNum = FLockerApp.appContext
                            .getContentResolver().bulkInsert(
                                    ScenesByCategoryColumns.contentUri,
                                    valuesArray);
                    // Preferences are only touched when the insert reports rows, so a zero count
                    // leaves the stored sync time and paging state as they were.
                    if (insertedNum > 0) {
                        SharedPreferences sp = FLockerApp.appContext
                                .getSharedPreferences(
                                        "default_shared_prefs",
                                        Context.MODE_PRIVATE);
                        // The stored current page is the next page to fetch; for example, after
                        // page 1 it holds 2.
                        sp.edit()
                                .putLong(
                                        "key_pref_category_updated_"
                                                + categoryId,
                                        System.currentTimeMillis())
                                .putInt(
                                        "key_pref_category_pages_num_"
                                                + categoryId,
                                        result.getTotalPage())
                                .putInt(
                                        "key_pref_category_pages_current_"
                                                + categoryId, page + 1).commit();
                    }
                } else {
                    this.result = ResultCode.ERROR_NO_DATA;
                }
            }
        }
    }

}
