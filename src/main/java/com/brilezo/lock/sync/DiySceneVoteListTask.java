/*
 * Downloads the share codes a user has voted on and records each one as a boolean flag in the
 * default shared preferences. The task is built without a TaskListener, so these preference
 * entries are its only effect.
 */
package com.brilezo.lock.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmerex.diyshare.api.dtd.vote.DiySceneVoteListByUserIdResult;
import com.telmerex.flocker.FLockerApp;

import java.util.List;

final class DiySceneVoteListTask extends LoadTask {

    final String userId;

    DiySceneVoteListTask(Context context, String userId) {
        super(context, null);
        this.userId = userId;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.getShareVotesByUser(this, DiySceneVoteListByUserIdResult.class, userId);
    }

    @Override
    protected final void onResult(Object result) {
        super.onResult(result);
        if (result instanceof DiySceneVoteListByUserIdResult) {
            DiySceneVoteListByUserIdResult sceneVoteListByUserIdResult = (DiySceneVoteListByUserIdResult) result;
            if (sceneVoteListByUserIdResult != null) {
                // A null list leaves every preference untouched, including the marker that all
                // votes were loaded.
                List<String> shareCodes = sceneVoteListByUserIdResult.getShareCodes();
                if (shareCodes != null) {
                    SharedPreferences prefs = FLockerApp.appContext.getSharedPreferences(
                            "default_shared_prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefEditor = prefs.edit();
                    for (String shareCode : shareCodes) {
                        // Null entries are skipped; any other code sets key_pref_is_diy_vote_ plus
                        // that code to true, and flags for codes missing from the list are not
                        // cleared.
                        if (shareCode != null) {
                            prefEditor.putBoolean("key_pref_is_diy_vote_" + shareCode, true);
                        }
                    }
                    // Set after the loop, so it goes out in the same single commit as the
                    // per-scene flags.
                    prefEditor.putBoolean("key_pref_all_diy_scene_votes_by_user", true);
                    prefEditor.commit();
                }
            }
        }
    }

}
