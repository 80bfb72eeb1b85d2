/*
 * Reacts to the change.scape broadcast by giving every container element the SkinId extra as its
 * sort priority and passing the LockId extra to the scene's element of type 9002. Missing extras
 * default to 0.
 */
package com.brilezo.lock.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilezo.lock.object.element.LockElement;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

/**
 * A BroadcastReceiver that updates the scene's elements when a scape change
 * broadcast is received.
 */
final class SceneChangeReceiver extends BroadcastReceiver {

    final LockSceneMode owner;

    SceneChangeReceiver(LockSceneMode sceneMode) {
        owner = sceneMode;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals(
                    "com.brilezo.lock.change.scape")) {
                int priority = intent.getIntExtra("SkinId", 0);
                int lockId = intent.getIntExtra("LockId", 0);
                // Null or empty lists are skipped; other actions do nothing, and a null action
                // throws inside the try and is only logged.
                if (owner.containerEleList != null
                        && owner.containerEleList.size() != 0)
                    for (LockElement item : owner.containerEleList)
                        item.setSortPriority(priority);
                // The type 9002 lookup runs only when the scene has elements.
                if (owner.eleList != null
                        && owner.eleList.size() != 0) {
                    LockElement item = owner.findElementByType(9002);
                    if (item != null) {
                        item.onIndexChanged(lockId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (AppFeatures.debugLog)
                FileLogger.error("FL.CLockScenceMode", e.getMessage());
        }
    }
}
