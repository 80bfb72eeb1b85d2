package com.telmerex.flocker.lockscreen;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

/**
 * Posted when Home was pressed over an unfinished lockscreen while MockHome is not the preferred
 * home. The system holds back activity starts for about five seconds after Home, so this brings
 * the lockscreen back once that time is over, unless it came back or finished meanwhile.
 */
final class HomeKeyRunnable extends PendingRunnable {
    final CoreService service;

    HomeKeyRunnable(CoreService service) {
        super(service.handler);
        this.service = service;
    }

    @Override
    protected final void execute() {
        if (!CoreService.isSelfFinished() && !CoreService.isLockscreenOn()) {
            if (AppFeatures.debugLog) {
                FileLogger.debug("FL.Core", "Home key delay over, showing lockscreen again");
            }
            LockscreenActivity.startWithReason(service, "homekey");
        }
    }
}
