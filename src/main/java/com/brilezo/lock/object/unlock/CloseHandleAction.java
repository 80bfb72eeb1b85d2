package com.brilezo.lock.object.unlock;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.scene.LockScene;
import com.brilezo.lock.scene.LockViewController;

/**
 * Runs when the close handle of the DIY unlock is released in the editor: the plan's own unlock
 * is dropped (its stored resource id is cleared, so the default one, "200000", applies again)
 * and the edit scene swaps the unlock objects, as replaceClockElement does for any new id.
 */
final class CloseHandleAction implements TaskHandler {

    final DiyUnlockObject owner;

    CloseHandleAction(DiyUnlockObject owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(TaskArgs args) {
        LockSettings settings = new LockSettings();
        // Writing null removes the stored id; getDiyUnlockRoot then returns its default.
        settings.setLogoText2(null);
        settings.close();
        if (LockViewController.getInstance().editController instanceof LockScene) {
            ((LockScene) LockViewController.getInstance().editController).replaceClockElement();
        }
    }
}
