/*
 * Background task queued by DiySceneMode.onThumbnailResult that switches a ripple scape element to
 * a new scape file, saves it on success, spreads its priority and lock skin id through the scene,
 * and reports the outcome through the mode's plan.
 */
package com.brilezo.lock.scene;

import android.util.Log;

import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.object.element.RippleScapeElement;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;

final class SceneLoadCallback implements TaskHandler {

    final LockElement target;

    final String skinName;

    final DiySceneMode owner;

    SceneLoadCallback(DiySceneMode sceneMode, LockElement element, String name) {
        owner = sceneMode;
        target = element;
        skinName = name;
    }

    @Override
    public final void handle(TaskArgs args) {
        try {
            RippleScapeElement skinItem = (RippleScapeElement) target;
            // The priority and lock id below are propagated whether or not the change succeeded,
            // as SceneChangeReceiver does for a broadcast.
            boolean success = skinItem.changeScape(skinName);
            if (success) {
                skinItem.saveElement();
            }
            int priority = skinItem.getPriority();
            int lockId = skinItem.getLockSkinId();
            if (owner.scene != null
                    && owner.scene.getContainerList() != null
                    && owner.scene.getContainerList().size() != 0) {
                for (LockElement item : owner.scene.getContainerList()) {
                    item.setSortPriority(priority);
                }
            }
            // Only the element of type 9002 receives the lock skin id.
            LockElement item = owner.scene != null ? owner.scene.findElementByType(9002) : null;
            if (item != null) {
                item.onIndexChanged(lockId);
            }
            // Success clears the plan's setting with applySetting(null); failure, including any
            // thrown exception such as a failed cast of the target, shows the elementerror text.
            if (owner.plan != null) {
                if (!success) {
                    owner.plan.applySettingText(FlockerUtils.getStringSafe(
                            FLockerApp.appContext,
                            R.string.elementerror));
                } else {
                    owner.plan.applySetting(null);
                }
            }
        } catch (Exception e) {
            Log.e("SceneLoadCallback", "Failed to apply scape " + skinName, e);
            if (owner.plan != null) {
                owner.plan.applySettingText(FlockerUtils.getStringSafe(
                        FLockerApp.appContext,
                        R.string.elementerror));
            }
        }
    }
}
