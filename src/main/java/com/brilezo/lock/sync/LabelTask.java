/*
 * Fetches the category label list and writes it to the category provider. Each label's name, code,
 * image and sort value become one row. After a bulk insert that reports rows, observers of the
 * category URI are notified and the sync time is saved. A null or empty list sets the result to
 * ERROR_NO_DATA.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.CategoryContract;
import com.telmerex.locker.api.dtd.LabelData;
import com.telmerex.locker.api.dtd.LabelResult;

import java.util.List;

final class LabelTask extends LoadTask {

    LabelTask(final Context context, final TaskListener callback) {
        super(context, callback);
    }

    @Override
    protected final void runInBackground() {
        HttpSender.getLabelList(this, LabelResult.class);
    }

    @Override
    protected final void onResult(final Object resultObject) {
        super.onResult(resultObject);
        if (resultObject instanceof LabelResult) {
            LabelResult result = (LabelResult) resultObject;
            if (result == null) {
                this.result = ResultCode.ERROR_DATA;
            } else {
                List<LabelData> labelList = result.getLabelDataList();
                // An empty reply counts as no data rather than as a successful empty sync, and
                // nothing is written.
                if (labelList != null && labelList.size() != 0) {
                    ContentValues[] valuesArray = new ContentValues[labelList
                            .size()];
                    // startIdx keeps the rows in the server's list order, filling each slot of the
                    // sized array once.
                    int startIdx = 0;
                    for (LabelData data : labelList) {
                        ContentValues values = new ContentValues();
                        values.put("name", data.getLabelName());
                        values.put("code", data.getLabelCode());
                        values.put("thumb", data.getLabelImage());
                        values.put("_order", data.getLabelSort());
                        valuesArray[startIdx++] = values;
                    }
                    int insertedNum = FLockerApp.appContext
                            .getContentResolver().bulkInsert(
                                    CategoryContract.contentUri, valuesArray);
                    // A zero insert count skips both the change notice and the timestamp, so the
                    // last successful sync time is kept.
                    if (insertedNum > 0) {
                        // Observers are notified explicitly, with none excluded, once rows are in.
                        FLockerApp.appContext.getContentResolver().notifyChange(
                                CategoryContract.contentUri, null);
                        SharedPreferences sp = FLockerApp.appContext
                                .getSharedPreferences(
                                        "default_shared_prefs",
                                        Context.MODE_PRIVATE);
                        sp.edit()
                                .putLong("key_pref_categories_updated",
                                        System.currentTimeMillis()).commit();
                    }
                } else {
                    this.result = ResultCode.ERROR_NO_DATA;
                }
            }
        }
    }

}
