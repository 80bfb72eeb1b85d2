package com.brilezo.lock.screen;

import com.brilezo.lock.service.FastAppService;

/**
 * Passes the screen-on event on to the floating dock, which shows itself again where it belongs.
 */
public final class ScreenStateHandler {

    private ScreenStateHandler() {
    }

    public static void onScreenOn() {
        FastAppService service = FastAppService.getInstance();
        if (service != null) {
            service.onScreenOn();
        }
    }
}
