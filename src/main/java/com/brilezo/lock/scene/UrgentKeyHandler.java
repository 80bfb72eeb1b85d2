package com.brilezo.lock.scene;

/**
 * Leaves the lock screen when the urgent key sequence is entered.
 */
final class UrgentKeyHandler implements UrgentKeyListener {

    /**
     * The Owner.
     */
    final LockSceneMode owner;

    UrgentKeyHandler(LockSceneMode sceneMode) {
        owner = sceneMode;
    }

    /**
     * Leaves the lock screen with the given reason string.
     */
    @Override
    public final void onUrgentKey() {
        LockViewController.leaveLockScreen("onUrgentKeyOk.");
    }
}
