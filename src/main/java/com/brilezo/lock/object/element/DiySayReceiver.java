/*
 * Updates a wave element from two broadcasts. A DIY replace rebuilds the owner's image path list
 * from the active scenes whose URL names an existing file and picks one at random as the pending
 * path; a say replace refreshes the subject ids for the owner's say tag.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.AdStat;
import com.telmerex.flocker.common.data.SceneStore;
import com.telmerex.lib.log.PackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class DiySayReceiver extends BroadcastReceiver {

    final WaveScapeElement owner;

    DiySayReceiver(WaveScapeElement waveScapeElement) {
        this.owner = waveScapeElement;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
			if (intent.getAction().equals("com.brilezo.lock.scence.diy.replace")) {
				// paused stays true while imagePaths is rewritten, and the catch clears it as
				// well, so an exception does not leave the owner paused.
				owner.paused = true;
				List<AdStat> activeScenes = SceneStore.getActiveScenes(FLockerApp.appContext,
						com.brilezo.lock.config.GlobalParam.pageCount);
				List<String> validImagePath = new ArrayList<String>();
				if (activeScenes != null && activeScenes.size() != 0) {
					for (AdStat adStat : activeScenes) {
						if (adStat != null) {
							String url = adStat.getUrl();
							if (!TextUtils.isEmpty(url)) {
								File file = new File(url);
								if (file.exists()) {
									validImagePath.add(url);
								}
							}
						}
					}
				}
				// With no usable path, the old list and pending path are kept.
				if (validImagePath.size() > 0) {
					owner.imagePaths.clear();
					owner.imagePaths.addAll(validImagePath);
					owner.pendingPath = validImagePath.get(PackageUtils.randomInt(validImagePath.size()));
				}
				owner.paused = false;
			} else if (intent.getAction().equals("com.brilezo.lock.scence.say.replace") && owner.sayTag != -1L) {
                owner.sayId = SceneStore.getSubjectIdsByPosition(FLockerApp.appContext, owner.sayTag);
            }
		} catch (Exception e) {
            e.printStackTrace();
            owner.paused = false;
		}
    }
}
