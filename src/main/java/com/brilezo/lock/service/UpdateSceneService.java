/*
 * IntentService work item, run on its worker thread, with two steps. First it sends the stale
 * scene list through HttpSender when the last sync is older than 21 days, or older than 5 days
 * while on Wi-Fi. Then, if the prefs_wifiautoupdate_enabled preference is true, it collects the
 * scene ids from SceneDatabase and hands them to ResTaskManager. On Wi-Fi it also makes sure
 * TaskLifeService runs before starting the auto update.
 */
package com.brilezo.lock.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import com.brilezo.lock.prefs.SceneSyncPrefs;
import com.brilezo.lock.resource.ResTaskManager;
import com.brilezo.lock.sync.HttpSender;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.util.AppUtils;

import java.util.ArrayList;

public class UpdateSceneService extends IntentService {

    /**
     * ONE_DAY is 86,400,000 ms, small enough for int arithmetic; FIVE_DAYS and TWENTY_ONE_DAYS
     * multiply a long, so they do not overflow.
     */
    private static final long ONE_DAY = 1 * 24 * 3600 * 1000;
    private static final long FIVE_DAYS = 5 * ONE_DAY;
    private static final long TWENTY_ONE_DAYS = 21 * ONE_DAY;

    public UpdateSceneService() {
        super(UpdateSceneService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (AppFeatures.debugLog) {
                FileLogger.debug("FL.App", "UpdateService onCreate... ");
            }
            SceneSyncPrefs syncprefs = new SceneSyncPrefs(this);
            long interval = System.currentTimeMillis() - syncprefs.getLastSyncTime();
            // markUpdated runs before the check, whether or not the sync below happens.
            syncprefs.markUpdated();
            // Example: a last sync 6 days ago triggers a sync on Wi-Fi, but without Wi-Fi it waits
            // until more than 21 days have passed.
            if (interval > TWENTY_ONE_DAYS || (AppUtils.isWifiConnected(this) && interval > FIVE_DAYS)) {
                String scenestates = SceneDatabase.getStaleSceneIds(FLockerApp.appContext);
                if (scenestates != null) {
                    HttpSender.syncSceneList(scenestates.toString());
                }
            }
            boolean wifiupdate = FlockerPreferences.getInstance(this).getBoolean("prefs_wifiautoupdate_enabled", false);
            if (AppFeatures.debugLog) {
                FileLogger.debug("FL.App", "UpdateService checkAutoUpdateScene aaa" + wifiupdate);
            }
            if (wifiupdate) {
                Cursor cursor = SceneDatabase.querySceneIdsInState(this);
                if (cursor != null) {
                    ArrayList<Integer> ids = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getInt(0));
                    }
                    // An empty result starts nothing; the cursor is still closed below.
                    if (ids.size() != 0) {
                        ResTaskManager.getInstance().setAutoUpdateIds(ids);
                        if (AppFeatures.debugLog) {
                            FileLogger.debug("FL.App", "checkAutoUpdateScene " + ids.size());
                        }
                        if (AppUtils.isWifiConnected(this)) {
                            if (TaskLifeService.isStopped()) {
                                TaskLifeService.start(this);
                            }
                            ResTaskManager.getInstance().startAutoUpdate();
                        }
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
