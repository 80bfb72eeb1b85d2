/*
 * Refreshes the timed theme images of one scene, then follows up on either the current theme's
 * drivel entries or the theme images missing locally. In the background it asks HttpSender for the
 * scene's image list. On a non-empty reply it deletes expired scenes, then writes one row per
 * image to the subject-scenery provider. In the same pass it collects the theme ids not stored
 * locally and the drivel ids of the image whose theme equals themeId. With requestSpeak set, it
 * fetches the drivel entries SayDao lacks, or, if none are missing, stores the request time and
 * broadcasts a say replace. Otherwise it fetches the missing theme images, or, if all exist,
 * stores the times and broadcasts a diy replace.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.data.SayDao;
import com.telmerex.flocker.common.data.SceneStore;
import com.telmerex.flocker.common.provider.SubjectSceneryColumns;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.locker.api.dtd.theme.ThemeImgTimelyData;
import com.telmerex.locker.api.dtd.theme.ThemeImgTimelyListResult;

import java.util.List;

final class ThemeImgTimelyTask extends LoadTask {

    /**
     * Used for the store and say lookups and the follow-up fetches; writes and broadcasts go
     * through the application context.
     */
    final Context appContext;

    /**
     * The theme whose drivel ids are checked when requestSpeak is set.
     */
    final long themeId;

    final int sceneId;

    /**
     * Chooses between the drivel branch and the missing-image branch after the insert.
     */
    final boolean requestSpeak;

    ThemeImgTimelyTask(Context context, int sceneId, Context context2, long themeId, boolean requestSpeak) {
        super(context, null);
        this.sceneId = sceneId;
        this.appContext = context2;
        this.themeId = themeId;
        this.requestSpeak = requestSpeak;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.getThemeImgs(this, sceneId, ThemeImgTimelyListResult.class);
    }

    @Override
    protected final void onResult(Object result) {
        super.onResult(result);
        if (result instanceof ThemeImgTimelyListResult) {
            ThemeImgTimelyListResult themeImgTimelyListResult = (ThemeImgTimelyListResult) result;
            if (themeImgTimelyListResult != null) {
                List<ThemeImgTimelyData> datas = themeImgTimelyListResult.getImgs();
                // A null or empty list skips everything below, including every broadcast.
                if (datas != null && datas.size() != 0) {
                    SceneStore.deleteExpiredScenes(FLockerApp.appContext, sceneId);
                    ContentValues[] inserts = new ContentValues[datas.size()];
                    int i = 0;
                    // Stays null unless an image's theme id equals themeId and that image has
                    // drivel ids.
                    String drivelIds = null;
                    String notExistsScene = null;
                    for (ThemeImgTimelyData data : datas) {
                        // comma separated list of themes not stored locally yet
                        if (!SceneStore.hasScene(appContext, data.getThemeId(), sceneId )) {
                            // For example, themes 4 and 7 missing locally give "4,7".
                            if (notExistsScene == null) {
                                notExistsScene = new StringBuilder().toString();
                            } else {
                                notExistsScene = notExistsScene + ",";
                            }
                            notExistsScene = notExistsScene + data.getThemeId();
                        }
                        List<Long> ids = data.getDrivelIds();
                        String idsstr = null;
                        // No ids gives null; otherwise each id is followed by a comma, so ids 11
                        // and 12 give "11,12," with a trailing comma.
                        if (ids == null || ids.size() <= 0) {
                            idsstr = null;
                        } else {
                            StringBuilder sb = new StringBuilder();
                            for (Long id : ids) {
                                sb.append(id).append(",");
                            }
                            idsstr = sb.toString();
                        }
                        if (data.getThemeId() == themeId) {
                            drivelIds = idsstr;
                        }
                        inserts[i] = new ContentValues();
                        // Each row stores the theme id as position, the scene id as scene_code and
                        // the drivel id list as subject_ids.
                        inserts[i].put("position",
                                data.getThemeId());
                        inserts[i].put("scene_code", sceneId);
                        inserts[i].put("subject_ids", idsstr);
                        i++;
                    }
                    FLockerApp.appContext.getContentResolver().bulkInsert(
                            SubjectSceneryColumns.contentUri, inserts);
                    if (requestSpeak) {
                        if (AppFeatures.DEBUG) {
                            FileLogger.debug("devlog", "获取图片" + themeId + "吐槽ids:" + drivelIds);
                        }
                        // Null or empty drivel ids for the theme lead straight to the no-data
                        // broadcast.
                        if (!TextUtils.isEmpty(drivelIds)) {
                            // String.split drops the trailing empty string, so "11,12," yields
                            // exactly two ids.
                            String[] ids = drivelIds.split(",");
                            // A failure while parsing or looking up the ids is caught and answered
                            // with the no-data broadcast instead of a replace.
                            try {
                                String notExistDrivels = null;
                                for (String id : ids) {
                                    if (!SayDao.hasSayContent(appContext, sceneId, Long
                                            .parseLong(id))) {
                                        if (notExistDrivels == null) {
                                            notExistDrivels = new StringBuilder().toString();
                                        } else {
                                            notExistDrivels = notExistDrivels + ",";
                                        }
                                        notExistDrivels = notExistDrivels + id;
                                    }
                                }
                                // Only the ids with no stored content are fetched; for example,
                                // ids 11 and 12 with 12 cached fetch "11".
                                if (notExistDrivels != null) {
                                    if (AppFeatures.DEBUG) {
                                        FileLogger.debug("devlog", "根据吐槽ids获取数据:" + notExistDrivels);
                                    }
                                    SceneLoader.fetchDrivelInfoList(appContext, sceneId, notExistDrivels);
                                } else {
                                    // One timestamp is shared by both keys so they hold the same
                                    // value.
                                    long time = System.currentTimeMillis();
                                    FLockerApp.appContext.getSharedPreferences("lockscreen_shared_prefs",
                                            Context.MODE_PRIVATE).edit()
                                            .putLong("pref_request_speak_scene_time_" + sceneId, time)
                                            .putLong("prefs_subject_scene_image_time_" + sceneId, time).commit();
                                    FLockerApp.appContext
                                            .sendBroadcast(new Intent("com.brilezo.lock.scence.say.replace"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                FLockerApp.appContext
                                        .sendBroadcast(new Intent("com.brilezo.lock.scence.say.no.data"));
                            }
                        } else {
                            FLockerApp.appContext
                                    .sendBroadcast(new Intent("com.brilezo.lock.scence.say.no.data"));
                        }
                    } else {
                        // Missing theme images are fetched in one request; the times are stored
                        // and the diy replace is sent only when none are missing.
                        if (notExistsScene != null) {
                            SceneLoader.fetchThemeImages(appContext, sceneId, notExistsScene);
                        } else {
                            FLockerApp.appContext.getSharedPreferences("lockscreen_shared_prefs",
                                    Context.MODE_PRIVATE).edit()
                                    .putLong("pref_request_speak_scene_time_" + sceneId, System.currentTimeMillis())
                                    .putLong("prefs_subject_scene_image_time_" + sceneId,
                                            System.currentTimeMillis()).commit();
                            FLockerApp.appContext
                                    .sendBroadcast(new Intent("com.brilezo.lock.scence.diy.replace"));
                        }

                    }
                }
            }
        }
    }

}
