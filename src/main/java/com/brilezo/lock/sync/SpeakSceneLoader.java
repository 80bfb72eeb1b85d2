/*
 * Fetches the say entries for a comma-separated list of subject ids, asking the server only for
 * ids not already stored for the scene. runInBackground filters the ids through SayDao. It then
 * either starts the request or, when no id is missing, broadcasts the replace action at once.
 * onResult stores the returned rows the same way SpeakDataCallback does and broadcasts replace.
 * Empty input, a bad id, an empty reply and finish all broadcast the no-data action. The task is
 * built without a TaskListener, so broadcasts are its only output.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.data.SayDao;
import com.telmerex.flocker.common.provider.NewSayContract;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.locker.api.dtd.theme.DrivelBtnData;
import com.telmerex.locker.api.dtd.theme.FailyDrivelData;
import com.telmerex.locker.api.dtd.theme.FailyDrivelInfoListResult;

import java.util.List;

final class SpeakSceneLoader extends LoadTask {

    /**
     * Comma-separated ids such as "3,5,8"; a null or empty value skips the lookup.
     */
    final String subjectIds;
    /**
     * The provider and prefs are read and written through this context, not through the one given
     * to the superclass.
     */
    final Context dataContext;
    final int sceneCode;

    SpeakSceneLoader(Context context, String subjectIds, Context dataContext, int sceneCode) {
        super(context, null);
        this.subjectIds = subjectIds;
        this.dataContext = dataContext;
        this.sceneCode = sceneCode;
    }

    @Override
    protected final void runInBackground() {
        if (!TextUtils.isEmpty(subjectIds)) {
            final String[] ids = subjectIds.split(",");

            try {
                // collect only the ids that are not stored locally yet
                StringBuilder temp = null;

                // For "3,5,8" where only 5 is stored, temp ends as "3,8", because the comma is
                // added before every id except the first.
                for (final String s : ids) {
                    // Each entry must parse as a long, and a padded entry such as " 2" does not. A
                    // bad entry ends the run in the catch below, so no request is made and the
                    // no-data broadcast is sent.
                    final long id = Long.parseLong(s);
                    // Each id is looked up in the provider one at a time before any request is
                    // made.
                    final boolean exist = SayDao.hasSayContent(dataContext, sceneCode, id);
                    if (!exist) {
                        if (temp == null) {
                            temp = new StringBuilder();
                        } else {
                            temp.append(",");
                        }

                        temp.append(s);
                    }
                }

                // temp stays null when no id is missing. It also stays null for input such as ",",
                // because split drops trailing empty strings and leaves no ids.
                if (temp != null) {
                    String subjects = temp.toString();
                    if (AppFeatures.debugLog) {
                        FileLogger.debug("dev", "根据吐槽ids获取数据:" + subjects);
                    }

                    // The reply arrives in onResult, typed as FailyDrivelInfoListResult.
                    HttpSender.getFailyDrivelsByIds(this, subjects, FailyDrivelInfoListResult.class);
                } else {
                    if (AppFeatures.debugLog) {
                        FileLogger.debug("dev", "数据库已有ids:");
                    }
                    FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.scence.say.replace"));
                }
            } catch (Exception ignore) {
                FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.scence.say.no.data"));
            }
        } else {
            FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.scence.say.no.data"));
        }


    }

    @Override
    protected final void finish(Enum code) {
        FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.scence.say.no.data"));
    }

    @Override
    protected final void onResult(Object result) {

        if (result instanceof FailyDrivelInfoListResult) {
            FailyDrivelInfoListResult r = (FailyDrivelInfoListResult) result;
            if (r != null) {
                List<FailyDrivelData> drivels = r.getDrivels();
                if (drivels == null || drivels.size() == 0) {
                    FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.scence.say.no.data"));
                } else {
                    // One row per entry; button JSON is added only when the entry has buttons.
                    ContentValues[] cvs = new ContentValues[drivels.size()];
                    int index = 0;
                    for (FailyDrivelData data : drivels) {
                        ContentValues cv = new ContentValues();
                        cv.put("say_scene_code", sceneCode);
                        cv.put("say_subject_id", data.getDrivelId());
                        cv.put("say_content", data.getContent());

                        List<DrivelBtnData> btnDatas = data.getBtns();
                        if (btnDatas != null && btnDatas.size() > 0) {
                            Gson gson = new Gson();
                            cv.put("say_action", gson.toJson(btnDatas));
                        }

                        cv.put("say_thumb", data.getImageUrl());
                        cv.put("say_title", data.getTitle());
                        cv.put("say_time", System.currentTimeMillis());

                        cvs[index] = cv;
                        index++;
                    }
                    int count = dataContext.getContentResolver().bulkInsert(NewSayContract.contentUri, cvs);
                    // When no row is inserted, neither replace nor no-data is broadcast.
                    if (count > 0) {
                        SharedPreferences prefs = dataContext.getSharedPreferences(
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
}
