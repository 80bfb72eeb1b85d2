/*
 * Downloads the designer list and writes it to the designer provider. onResult maps each
 * designer's name, code, image URLs, introduction and forum URL to a row and bulk inserts the
 * rows. When any row went in, it notifies observers of the designer URI and saves the sync time. A
 * null or empty list sets the result to ERROR_NO_DATA and writes nothing.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.DesignerContract;
import com.telmerex.locker.api.dtd.designer.DesignerData;
import com.telmerex.locker.api.dtd.designer.DesignerListResult;

import java.util.List;

final class DesignerTask extends LoadTask {

    DesignerTask(final Context context, final TaskListener callback) {
        super(context, callback);
    }

    @Override
    protected final void runInBackground() {
        HttpSender.getDesignerLabelList(this, DesignerListResult.class);
    }

    @Override
    protected final void onResult(final Object resultObject) {
        super.onResult(resultObject);
        // Replies of any other type get only the base handling.
        if (resultObject instanceof DesignerListResult) {
            DesignerListResult result = (DesignerListResult) resultObject;
            if (result == null) {
                this.result = ResultCode.ERROR_DATA;
            } else {
                List<DesignerData> designerList = result.getDesigners();
                if (designerList != null && designerList.size() != 0) {
                    ContentValues[] valuesArray = new ContentValues[designerList
                            .size()];
                    // startIdx fills the array in list order; the array is sized to the list, so
                    // each slot is filled once.
                    int startIdx = 0;
                    for (DesignerData designer : designerList) {
                        ContentValues values = new ContentValues();
                        values.put("name",
                                designer.getDesignerName());
                        values.put("code",
                                designer.getDesignerCode());
                        values.put("background_url",
                                designer.getBackgroundUrl());
                        values.put("head_url",
                                designer.getHeadUrl());
                        values.put("column_url",
                                designer.getColumnUrl());
                        values.put("intro",
                                designer.getIntroduction());
                        values.put("forum_url",
                                designer.getForumUrl());
                        valuesArray[startIdx++] = values;
                    }
                    int insertedNum = FLockerApp.appContext
                            .getContentResolver().bulkInsert(
                                    DesignerContract.contentUri, valuesArray);
                    // Nothing is announced or stamped when the insert reports zero rows, so the
                    // stored sync time stays at its last success.
                    if (insertedNum > 0) {
                        // The change notice is sent explicitly after the bulk insert; passing null
                        // leaves no observer out.
                        FLockerApp.appContext.getContentResolver().notifyChange(
                                DesignerContract.contentUri, null);
                        SharedPreferences sp = FLockerApp.appContext
                                .getSharedPreferences(
                                        "default_shared_prefs",
                                        Context.MODE_PRIVATE);
                        sp.edit()
                                .putLong("key_pref_designers_updated",
                                        System.currentTimeMillis()).commit();
                    }
                } else {
                    this.result = ResultCode.ERROR_NO_DATA;
                }
            }
        }
    }

}
