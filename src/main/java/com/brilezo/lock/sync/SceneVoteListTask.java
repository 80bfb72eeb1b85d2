/*
 * Loads the scene codes a user has voted on and marks each one in the default shared preferences.
 * The task has no TaskListener, so these preference flags are its only effect.
 */
package com.brilezo.lock.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.locker.api.dtd.scene.SceneVoteListByUserIdResult;

import java.util.List;

final class SceneVoteListTask extends LoadTask {

    final String userId;

    SceneVoteListTask(Context context, String userId) {
        super(context, null);
        this.userId = userId;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.getUserVoteCount(this, SceneVoteListByUserIdResult.class, userId);
    }

    @Override
    protected final void onResult(Object result) {
        super.onResult(result);
        if (result instanceof SceneVoteListByUserIdResult) {
            SceneVoteListByUserIdResult sceneVoteListByUserIdResult = (SceneVoteListByUserIdResult) result;
            if (sceneVoteListByUserIdResult != null) {
                // A null list writes nothing, so the marker that all votes were loaded stays
                // unset.
                List<Integer> sceneCodes = sceneVoteListByUserIdResult.getSceneCodes();
                if (sceneCodes != null) {
                    SharedPreferences prefs = FLockerApp.appContext.getSharedPreferences(
                            "default_shared_prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefEditor = prefs.edit();
                    for (Integer sceneCode : sceneCodes) {
                        // Null codes are skipped; for example, code 42 sets key_pref_is_vote_42 to
                        // true, and flags for codes missing from the list are left as they are.
                        if (sceneCode != null) {
                            prefEditor.putBoolean("key_pref_is_vote_" + sceneCode, true);
                        }
                    }
                    // Written in the same commit as the per-scene flags.
                    prefEditor.putBoolean("key_pref_all_scene_votes_by_user", true);
                    prefEditor.commit();
                }
            }
        }
    }
}
