/*
 * Refreshes the cached drivel entries for one scene. In the background it asks HttpSender for the
 * scene's drivel ids. On a reply of the expected type it first deletes the scene's old says, then
 * collects the ids that SayDao holds no content for. Missing ids go to SceneLoader as one
 * comma-separated string for a follow-up fetch. If none are missing, the request time is stored in
 * the lockscreen preferences and a replace broadcast is sent.
 */
package com.brilezo.lock.sync;

import android.content.Context;
import android.content.Intent;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.SayDao;
import com.telmerex.locker.api.dtd.theme.FailyDrivelListResult;

final class FailyDrivelTask extends LoadTask {

    final int sceneId;

    /**
     * Set to true in the constructor, so the check in onResult never stops processing.
     */
    final boolean enabled;

    final Context context3;

    FailyDrivelTask(Context context, int sceneId, Context context3) {
        super(context, null);
        this.sceneId = sceneId;
        this.enabled = true;
        this.context3 = context3;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.getFailyDrivels(this, sceneId, FailyDrivelListResult.class);
    }

    @Override
    protected final void onResult(Object result) {
        super.onResult(result);
        if (result instanceof FailyDrivelListResult) {
            FailyDrivelListResult failyDrivelListResult = (FailyDrivelListResult) result;
            if (failyDrivelListResult != null && enabled) {
                SayDao.deleteOldSays(context3, sceneId);
                // Stays null until a missing id is found; for example, ids 5, 8 and 9 with only 8
                // cached yield "5,9".
                StringBuilder drivelids = null;
                for (Long drivelId : failyDrivelListResult.getDrivelIds()) {
                    if (!SayDao
                            .hasSayContent(context3, sceneId, drivelId)) {
                        if (drivelids == null) {
                            drivelids = new StringBuilder();
                            drivelids.append(drivelId);
                        } else {
                            drivelids.append(",");
                            drivelids.append(drivelId);
                        }
                    }
                }
                if (drivelids != null) {
                    // Only the ids without stored content are requested, in a single call.
                    SceneLoader.fetchDrivelInfoList(context3, sceneId, drivelids.toString());
                } else {
                    context3.getSharedPreferences(
                            "lockscreen_shared_prefs", Context.MODE_PRIVATE).edit()
                            .putLong("pref_request_speak_scene_time_" + sceneId,
                                    System.currentTimeMillis())
                            .putLong("pref_request_speak_scene_time_" + sceneId,
                                    System.currentTimeMillis()).commit();
                    FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.scence.say.replace"));
                }
            }
        }
    }

}
