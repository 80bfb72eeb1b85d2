/*
 * Task handler for a DiyUnlockObject. It detaches the object's main element from the LockScene
 * being edited, releases the toolbar, clears the current object, and may switch widgets or replace
 * the clock element. It writes the code "200000" to the lock settings and the overlay list's
 * selectedCode.
 */
package com.brilezo.lock.object.unlock;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.diy.WidgetListScene;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.scene.LockScene;
import com.brilezo.lock.scene.LockViewController;

final class DiyUnlockHandler implements TaskHandler {
    final DiyUnlockObject unlockObject;

    DiyUnlockHandler(DiyUnlockObject object) {
        this.unlockObject = object;
    }

    @Override
    public final void handle(TaskArgs args) {
        // The settings values are written before the scene check, so they are set even when no
        // LockScene is being edited; close runs on both paths.
        LockSettings settings = new LockSettings();
        settings.setLogoText2("200000");
        settings.setResIdText("diy_unlock_v10.bin");
        if (LockViewController.getInstance().editController == null
                || !(LockViewController.getInstance().editController instanceof LockScene)) {
            settings.close();
            return;
        }
        LockScene lockScene = ((LockScene) LockViewController.getInstance().editController);
        lockScene.removeObject(unlockObject.mainElement);
        lockScene.releaseToolbar();
        lockScene.setCurrentObject(null);
        if (lockScene.getCategory() == 17) {
            lockScene.switchWidget((byte) 1);
        }
        // The scene code guide and themeIdBase are updated only when replaceClockElement returns
        // true.
        if (lockScene.replaceClockElement()) {
            SceneCodeSettings sceneSettings = new SceneCodeSettings(FLockerApp.appContext);
            SceneCodeSettings.setSceneCodeGuideFor("", GlobalParam.pageCount, DiySceneDao
                    .getSelectedCode(FLockerApp.appContext));
            sceneSettings.close();
            GlobalParam.themeIdBase = "200000";
        }
        ((LockScene) LockViewController.getInstance().editController).setCurrentObject(null);
        if (lockScene.overlayWidget != null && (lockScene.overlayWidget instanceof WidgetListScene)) {
            ((WidgetListScene) lockScene.overlayWidget).selectedCode = "200000";
        }
        settings.close();
    }
}
