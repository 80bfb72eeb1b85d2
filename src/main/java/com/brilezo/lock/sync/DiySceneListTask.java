/*
 * Loads one page of shared DIY scenes of one type and caches it in the scenes-by-types provider.
 * runInBackground asks HttpSender for the page at start, with offset 0 and 12 scenes, and passes
 * this task as the receiver. onResult turns each returned brief into a row tagged with the type
 * and bulk-inserts the rows. After a successful insert it records the update time, page count and
 * next page in shared preferences, under keys suffixed with the type.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;

import com.telmerex.diyshare.api.dtd.share.DiySceneBrief;
import com.telmerex.diyshare.api.dtd.share.GetDiySceneListResult;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.DiyScenesByTypesColumns;

import java.util.List;

final class DiySceneListTask extends LoadTask {
    final Context appContext;
    final int type;
    final int offset;
    final long start;
    final long pageSize;

    DiySceneListTask(Context context, TaskListener listener, int type, long start, Context appContext) {
        super(context, listener);
        this.type = type;
        this.offset = 0;
        this.start = start;
        // The page size is fixed at 12; the page numbers written after insertion divide by this
        // same 12.
        this.pageSize = 12L;
        this.appContext = appContext;
    }

    @Override
    protected void runInBackground() {
        HttpSender.getShareSceneList(this, GetDiySceneListResult.class, type, offset, start, pageSize);
    }

    @Override
    protected void onResult(Object result) {
        super.onResult(result);
        if (!(result instanceof GetDiySceneListResult)) {
            return;
        }
        GetDiySceneListResult data = (GetDiySceneListResult) result;
        if (data == null) {
            this.result = ResultCode.ERROR_DATA;
            return;
        }
        List<DiySceneBrief> briefList = data.getSceneList();
        // A missing or empty list sets ERROR_NO_DATA and writes nothing.
        if (briefList == null || briefList.size() == 0) {
            this.result = ResultCode.ERROR_NO_DATA;
            return;
        }
        ContentValues[] contentValues = new ContentValues[briefList.size()];
        boolean first = false;
        // Only the first row of page 1 is flagged isFirstPage.
        if (1L == start) {
            first = true;
        }
        int index = 0;
        for (DiySceneBrief scene : briefList) {
            ContentValues content = new ContentValues();
            SceneLoader.fillBriefValues(scene, content);
            // The type goes into both the sort and type columns as the same value.
            content.put("sort", type);
            content.put("type", type);
            if (index == 0 && first) {
                content.put("isFirstPage", true);
            }
            contentValues[index++] = content;
        }

        int count = FLockerApp.appContext.getContentResolver().bulkInsert(DiyScenesByTypesColumns.contentUri, contentValues);
        // Preferences change only when at least one row was inserted. getTotalPages()*12/12 is the
        // total itself, and start + 12/12 is start plus one, because the division is done first.
        // For example, start 3 with 7 total pages stores 7 pages and current page 4.
        if (count > 0) {
            appContext.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).edit()
                    .putLong("key_pref_diy_scene_updated_" + type, System.currentTimeMillis())
                    .putInt("key_pref_diy_scene_pages_num_" + type, (int) (data.getTotalPages() * pageSize / 12))
                    .putInt("key_pref_diy_scene_pages_current_" + type, (int) (start + pageSize / 12)).commit();
        }
    }
}
