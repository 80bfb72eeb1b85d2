/*
 * Runs as a task handler and carries out one unlock for its effect. It plays the owner's sound,
 * resets it and refreshes its guide from the scene-code settings. If the owner is hidden, the code
 * type is 0 or it needs a redraw, it waits for the effect to become enabled and reports only if an
 * action was done; otherwise it pauses 50 ms and reports a plain unlock.
 */
package com.brilezo.lock.object.unlock;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;

/**
 * Runs one unlock attempt for its owner effect. The finally block clears owner.unlockRequested on
 * every exit, including the early returns and exceptions, so the next attempt can start.
 */
final class UnlockTask implements TaskHandler {
    /**
     * The effect whose flags and listener this task reads and updates.
     */
    final BaseEffect owner;

    UnlockTask(BaseEffect owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(TaskArgs args) {
        try {
            SceneCodeSettings settings = new SceneCodeSettings(FLockerApp.appContext);
            int codeType = SceneCodeSettings.getCodeType();
            this.owner.playSound();
            this.owner.onReset();
            BaseEffect.updateGuide(this.owner, settings);
            settings.close();
            if (this.owner.hidden || codeType == 0 || this.owner.needsRedraw2) {
                byte waitCount = (byte) 0;
                this.owner.enabled = false;
                // index is the wait limit in milliseconds; at 0 or below there is no wait.
                if (this.owner.index > 0) {
                    long start_time;
                    try {
                        start_time = System.currentTimeMillis();
                        // Polls at least three times, then until the effect is enabled or the timeout runs out
                        while (!this.owner.enabled || this.owner.enabled && waitCount < (byte) 3) {
                            if (System.currentTimeMillis() - start_time >= ((long) this.owner.index)) {
                                break;
                            }
                            Thread.sleep(10);
                            // For the first three polls enabled is forced back to false, so the
                            // loop sleeps at least 30 ms unless the limit runs out first. Example:
                            // with index 500 it ends after the third poll if enabled is set, or
                            // after 500 ms.
                            if (waitCount < (byte) 3) {
                                this.owner.enabled = false;
                                waitCount = (byte) (waitCount + (byte) 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Without a completed action the task returns without reporting to the listener.
                if (this.owner.actionDone) {
                    this.owner.timestamp = System.currentTimeMillis();
                    if (GlobalParam.showDate & false) {
                        DialogHelper.showToast(FLockerApp.appContext, "used time on unlocking:" + (this.owner.timestamp - this.owner.lastActionTime));
                    }
                    // The flag passed is true when the owner is hidden or needs a redraw.
                    this.owner.sceneListener.check("Blowing unlock.", this.owner.needsRedraw2 || this.owner.hidden);
                    this.owner.updateState();
                    return;
                }
                return;
            }
            try {
                Thread.sleep(50);
            } catch (Exception e2) {
            }
            // The plain path reports with false after the short pause.
            this.owner.sceneListener.check("unlock.", false);
        } catch (Exception e3) {
            e3.printStackTrace();
        } finally {
            this.owner.unlockRequested = false;
        }
    }
}
