/*
 * Stores the "say" entries returned for one scene and informs the lock screen through broadcasts.
 * onSuccess turns each FailyDrivelData into a row of the NewSayContract provider and bulk-inserts
 * them. It then stamps the request time per scene in the lockscreen prefs and broadcasts the
 * replace action. An empty list, an exception or a failure broadcast the no-data action instead.
 * The row mapping matches SpeakSceneLoader.onResult, so a column change has to be made in both.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.NewSayContract;
import com.telmerex.locker.api.dtd.theme.DrivelBtnData;
import com.telmerex.locker.api.dtd.theme.FailyDrivelData;
import com.telmerex.locker.api.dtd.theme.FailyDrivelInfoListResult;

import java.util.List;

final class SpeakDataCallback implements ResultCallback {

    final int sceneCode;
    /**
     * Used for the provider insert and the prefs; broadcasts go through the application context
     * instead.
     */
    final Context context;

    SpeakDataCallback(int code, Context context) {
        this.sceneCode = code;
        this.context = context;
    }

    @Override
    public final void onException(Exception exception) {
        FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.scence.say.no.data"));
    }

    @Override
    public final void onSuccess(Object data) {
        // A reply of another type sends no broadcast at all.
        if (data instanceof FailyDrivelInfoListResult) {
            FailyDrivelInfoListResult r = (FailyDrivelInfoListResult) data;
            if (r != null) {
                List<FailyDrivelData> drivels = r.getDrivels();
                if (drivels == null || drivels.size() == 0) {
                    FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.scence.say.no.data"));
                } else {
                    ContentValues[] cvs = new ContentValues[drivels.size()];
                    int index = 0;
                    for (FailyDrivelData drivel : drivels) {
                        ContentValues cv = new ContentValues();
                        cv.put("say_scene_code", sceneCode);
                        cv.put("say_subject_id", drivel.getDrivelId());
                        cv.put("say_content", drivel.getContent());

                        // Buttons are stored as a JSON array in say_action; when there are none,
                        // the column is left out of the row.
                        List<DrivelBtnData> btnDatas = drivel.getBtns();
                        if (btnDatas != null && btnDatas.size() > 0) {
                            Gson gson = new Gson();
                            cv.put("say_action", gson.toJson(btnDatas));
                        }

                        cv.put("say_thumb", drivel.getImageUrl());
                        cv.put("say_title", drivel.getTitle());
                        // Each row calls currentTimeMillis itself, so rows in one batch can carry
                        // slightly different times.
                        cv.put("say_time", System.currentTimeMillis());

                        cvs[index] = cv;
                        index++;
                    }
                    int count = context.getContentResolver().bulkInsert(NewSayContract.contentUri, cvs);
                    // When zero rows are inserted there is no prefs update and no broadcast, so
                    // listeners hear nothing.
                    if (count > 0) {
                        SharedPreferences prefs = context.getSharedPreferences(
                                "lockscreen_shared_prefs", Context.MODE_PRIVATE);
                        prefs.edit().putLong(
                                "pref_request_speak_scene_time_" + sceneCode
                                , System.currentTimeMillis()).commit();

                        FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.scence.say.replace"));
                    }
                }
            } else {
                FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.scence.say.no.data"));
            }

        }
    }

    @Override
    public final void onFailure(Object failure) {
        FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.scence.say.no.data"));
    }
}
