/*
 * Periodic check, reposted every 1500 ms on service.handler while dockPending is true, that shows
 * or hides the dock of FastAppService from isLockOnTop, the sprite and home checks, and
 * CoreService's isReady state. Once dockPending is false the runnable returns without reposting,
 * so the loop ends until something posts it again.
 */
package com.brilezo.lock.service;

import com.telmerex.flocker.lockscreen.CoreService;

final class FastAppTicker implements Runnable {

    final FastAppService service;

    FastAppTicker(FastAppService fastAppService) {
        service = fastAppService;
    }

    @Override
    public final void run() {
        if (service.dockPending) {
            boolean dockVisible = FastAppService.isLockOnTop(service);
            boolean coreReady = CoreService.getInstance() != null
                    && !CoreService.getInstance().isReady();
            if (coreReady) {
                if (!service.dockFlag) {
                    if (dockVisible) {
                        FastAppService.hideDockIfShown(service);
                    } else {
                        service.requestRefresh();
                    }
                }
                service.handler.postDelayed(this, 1500L);
            } else {
                if (!service.dockFlag) {
                    if (!dockVisible && (service.spriteEnabled || FastAppService.isHomeOnTop(service)))
                        FastAppService.showDock(service);
                    else
                        FastAppService.hideDockIfShown(service);
                }
                service.handler.postDelayed(this, 1500L);
            }
            // While dockFlag is set it suppresses showing and hiding; it is cleared on the first
            // pass where isLockOnTop returns false.
            if (service.dockFlag)
                service.dockFlag = dockVisible;
        }
    }
}
