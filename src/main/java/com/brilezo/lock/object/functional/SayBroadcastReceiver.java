/*
 * Broadcast receiver that lets a SaySceneWidget react to two actions from the scene sync layer,
 * but only while the widget is visible. A replace broadcast may first refresh the widget's subject
 * id string from its position id. Both actions then reload the content from the database without
 * starting a network request. Exceptions are logged and swallowed.
 */
package com.brilezo.lock.object.functional;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.SceneStore;

final class SayBroadcastReceiver extends BroadcastReceiver {
    final SaySceneWidget owner;

    SayBroadcastReceiver(SaySceneWidget saySceneWidget) {
        this.owner = saySceneWidget;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (owner.visible) {
                if ("com.brilezo.lock.scence.say.replace".equals(intent.getAction())) {
                    // The ids are refreshed only when the widget already has some ids and a real
                    // position id; -1 means no position.
                    if (!TextUtils.isEmpty(owner.contentIds) && owner.contentId != -1) {
                        owner.contentIds = SceneStore.getSubjectIdsByPosition(FLockerApp.appContext, owner.contentId);
                    }
                    // open false reads local data only, so this reload cannot start another
                    // network fetch.
                    owner.loadContent(false);
                } else if ("com.brilezo.lock.scence.say.no.data".equals(intent.getAction())) {
                    owner.loadContent(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
