/*
 * Downloads the theme images for one scene to local storage and records them in the
 * subject-scenery content provider. For each image URL, onSuccess builds a path under the storage
 * root's DockLock_Full/Subject directory from the URL's last segment. It downloads the file unless
 * it already exists, then writes a row with the URL, local path, time window and position, and
 * saves the insert time per scene in the lockscreen prefs. If any image is on disk or was
 * downloaded, the diy replace action is broadcast. Exceptions and failures are ignored.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.AdStat;
import com.telmerex.flocker.common.data.SceneStore;
import com.telmerex.flocker.common.provider.SubjectSceneryColumns;
import com.telmerex.lib.net.Downloader;
import com.telmerex.locker.api.dtd.theme.ThemeImgData;
import com.telmerex.locker.api.dtd.theme.ThemeImgListResult;

import java.io.File;
import java.util.List;

final class ThemeImageCallback implements ResultCallback {

    final int sceneCode;

    ThemeImageCallback(int sceneCode) {
        this.sceneCode = sceneCode;
    }

    @Override
    public final void onException(Exception exception) {

    }

    @Override
    public final void onSuccess(Object result) {
        if (result instanceof ThemeImgListResult) {
            // Becomes true once any image is found on disk or downloaded, and decides the final
            // broadcast.
            boolean needReplace = false;
            ThemeImgListResult r = (ThemeImgListResult) result;
            if (r != null) {
                List<ThemeImgData> imgs = r.getImgs();
                // An empty list returns early: no rows, no prefs and no broadcast.
                if (imgs == null || imgs.size() == 0) {
                    return;
                }

                ContentValues[] cvs = new ContentValues[imgs.size()];
                int index = 0;
                for (ThemeImgData data : imgs) {
                    String uri = data.getImageUrl();
                    if (!TextUtils.isEmpty(uri)) {
                        String dlDir = GlobalParam.getStoragePath() + "/DockLock_Full/Subject/";
                        // Keeps only the part after the last slash, so "a/b/c.jpg" becomes
                        // "c.jpg". A name with no slash is kept whole, because lastIndexOf returns
                        // -1 and the substring then starts at 0.
                        uri = uri.substring(uri.lastIndexOf("/") + 1, uri.length());
                        String contentDir = dlDir + uri;
                        // An existing file skips the download, and the row is written whether or
                        // not the download succeeds.
                        boolean exist = new File(contentDir).exists();
                        if (exist || Downloader.download(FLockerApp.appContext,
                                data.getImageUrl(), contentDir, 0, 0)) {
                            needReplace = true;
                        }

                        ContentValues cv = new ContentValues();
                        cv.put("scene_code", sceneCode);
                        cv.put("net_url", data.getImageUrl());
                        cv.put("sd_url", contentDir);
                        cv.put("start_time", data.getStart());
                        cv.put("end_time", data.getEnd());
                        // The theme id is stored in the position column.
                        cv.put("position", data.getThemeId());
                        // Rows start unselected.
                        cv.put("subject_select", 0);
                        cvs[index] = cv;
                        index++;
                    }
                }
                int count = FLockerApp.appContext.getContentResolver().bulkInsert(
                        SubjectSceneryColumns.contentUri, cvs);
                if (count > 0) {
                    SharedPreferences prefs = FLockerApp.appContext.getSharedPreferences(
                            "lockscreen_shared_prefs", Context.MODE_PRIVATE);
                    prefs.edit().putLong(
                            "prefs_subject_scene_image_time_" + sceneCode
                            , System.currentTimeMillis()).commit();
                }
            } else {
                // In this branch the active entries for the scene come from SceneStore. Each entry
                // whose local file is missing is downloaded, using the value returned by getName
                // as the URL.
                List<AdStat> temp = SceneStore.getActiveScenes(FLockerApp.appContext, sceneCode);
                if (temp != null) {
                    for (AdStat s : temp) {
                        if (s != null) {
                            String name = s.getName();
                            String sdLoc = s.getUrl();
                            if (!TextUtils.isEmpty(sdLoc) && !TextUtils.isEmpty(name)) {
                                File file = new File(sdLoc);
                                if (!file.exists()) {
                                    final String url = s.getName();
                                    if (Downloader.download(FLockerApp.appContext,
                                            url, sdLoc, 0, 0)) {
                                        needReplace = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Broadcast at most once, after all downloads have run.
            if (needReplace) {
                FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.scence.diy.replace"));
            }

        }
    }

    @Override
    public final void onFailure(Object failure) {

    }


}
