package com.brilezo.lock.object.element;

import com.brilezo.lock.scene.LockScene;
import com.brilezo.lock.scene.LockViewController;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;

final class SelectionListener implements TaskHandler {
    final LockElement host;
    final DecorationElement panel;
    SelectionListener(DecorationElement group, LockElement object) {
        panel = group;
        host = object;
    }

    /**
     * The close handle was released: if the edit controller is a LockScene, this closes its
     * toolbar, takes host out of the editor's list and clears the selection. The panel's DIY
     * config is then reset and host leaves the scene, with or without a LockScene.
     */
    @Override
    public final void handle(TaskArgs params) {
        if (LockViewController.getInstance().editController != null &&
                LockViewController.getInstance().editController instanceof LockScene) {
            LockScene scene = (LockScene)LockViewController.getInstance().editController;
            scene.releaseToolbar();
            scene.removeObject(host);
            scene.setCurrentObject(null);
        }

        panel.resetDiyConfig();
        LockViewController.getInstance().mainView.removeElement(host);
    }
}
