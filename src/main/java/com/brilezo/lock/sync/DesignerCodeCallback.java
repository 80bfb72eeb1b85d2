/*
 * Saves the scene ids the server lists for one designer into the scenes-by-category provider and
 * stamps the sync time. Each id becomes a row whose code is "designer_" plus the designer code and
 * whose type is 4. Exceptions are caught and printed, and the failure callbacks do nothing.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.ScenesByCategoryColumns;
import com.telmerex.locker.api.dtd.scene.SceneCodeListByDesignerCodeResult;

import java.util.Iterator;
import java.util.List;

final class DesignerCodeCallback implements ResultCallback {

    /**
     * Designer code this callback was built for; it forms both the row code and the preference key
     * suffix, so "ab12" gives the code "designer_ab12".
     */
    final String designerCode;

    DesignerCodeCallback(final String designerCode) {
        this.designerCode = designerCode;
    }

    @Override
    public final void onSuccess(final Object resultObject) {
        try {
            if (resultObject instanceof SceneCodeListByDesignerCodeResult) {
                SceneCodeListByDesignerCodeResult listByDesignerCodeResult = (SceneCodeListByDesignerCodeResult) resultObject;
                List<Long> list = listByDesignerCodeResult.getCodeList();
                if (list.size() > 0) {
                    ContentValues[] values = new ContentValues[list.size()];
                    Iterator<Long> iterator = list.iterator();
                    int startIdx = 0;
                    while (iterator.hasNext()) {
                        Long code = iterator.next();
                        values[startIdx] = new ContentValues();
                        values[startIdx].put(
                                "code",
                                "designer_"
                                        + designerCode);
                        values[startIdx].put("type",
                                4);
                        // The Long id is narrowed with intValue before it is stored.
                        values[startIdx].put("scene_id",
                                code.intValue());
                        startIdx++;
                    }
                    FLockerApp.appContext.getContentResolver().bulkInsert(
                            ScenesByCategoryColumns.contentUri, values);
                }
                // The timestamp is written even when the list is empty, so a reply with no ids
                // still counts as synced; a null list throws before this point and no time is
                // saved.
                FLockerApp
                        .appContext
                        .getSharedPreferences(
                                "default_shared_prefs",
                                Context.MODE_PRIVATE)
                        .edit()
                        .putLong(
                                "key_pref_designer_codes_updated_"
                                        + designerCode,
                                System.currentTimeMillis()).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onException(final Exception e) {
    }

    @Override
    public final void onFailure(final Object resultObject) {
    }

}
