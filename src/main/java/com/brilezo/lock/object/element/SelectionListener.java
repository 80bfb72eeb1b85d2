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
     * If the edit controller is a LockScene, this closes its toolbar, pushes host's changes and
     * clears the selection. The panel's DIY config is then reset and host is redrawn, with or
     * without a LockScene.
     */
    @Override
    public final void handle(TaskArgs params) {
        if (LockViewController.getInstance().editController != null &&
                LockViewController.getInstance().editController instanceof LockScene) {
            LockScene scene = (LockScene)LockViewController.getInstance().editController;
            scene.releaseToolbar();
            scene.updateObject(host);
            scene.setCurrentObject(null);
        }

        panel.resetDiyConfig();
        LockViewController.getInstance().mainView.refreshObject(host);
    }
}
