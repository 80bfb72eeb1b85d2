package com.telmerex.flocker.lockscreen;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.device2.StatusBarOverlay;
import com.telmerex.lib.log.FileLogger;

/**
 * Started when the recent apps panel opens over an active lockscreen. The panel lets the user
 * switch to another app, so after a short wait it is collapsed and an unfinished lockscreen that
 * is no longer on top is started again.
 */
final class RecentAppsThread extends Thread {
    final CoreService service;

    RecentAppsThread(CoreService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            return;
        }
        StatusBarOverlay.collapseStatusBar(service);
        if (!CoreService.isSelfFinished() && !CoreService.isLockscreenOn()) {
            if (AppFeatures.debugLog) {
                FileLogger.debug("FL.Core", "Recent apps left the lockscreen, showing it again");
            }
            LockscreenActivity.startWithReason(service, "recentapps");
        }
    }
}
