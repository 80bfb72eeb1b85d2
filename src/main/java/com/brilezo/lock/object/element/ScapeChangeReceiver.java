/*
 * Receives scene file broadcasts for a DiyScapeScreen and refreshes its pending scene ids and the
 * count stored in GlobalParam.layoutType.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.settings.diydown.SceneDatabase;

final class ScapeChangeReceiver extends BroadcastReceiver {
	final DiyScapeScreen owner;

	ScapeChangeReceiver(DiyScapeScreen owner) {
		this.owner = owner;
	}

	@Override
    public final void onReceive(Context context, Intent intent) {
        try {
            int id = intent.getIntExtra("sceneId", -1);
            // Only intents carrying a positive sceneId extra trigger the refresh; a missing extra
            // reads as −1 and is ignored.
            if (id > 0) {
                owner.sceneIds = SceneDatabase.getPendingSceneIds(context);
                GlobalParam.layoutType = owner.sceneIds == null ? 0 : owner.sceneIds.size();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
