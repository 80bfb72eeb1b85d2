package com.telmerex.lib.device2;

import android.content.Context;

import com.telmerex.lib.device.DeviceUtils;

/**
 * Prepares the device helpers of the lock-screen process. Call it once, on the main thread.
 */
public final class DeviceHelper {

    private DeviceHelper() {
    }

    /**
     * Gives the helpers that broadcast to the system the application context: on YuLong
     * (Coolpad) phones the home key helper, whose heartbeat handler binds to the calling thread;
     * everywhere the keyguard helper.
     */
    public static void init(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (DeviceUtils.isCoolpad()) {
            YuLongHomeKeyHelper.setContext(app);
        }
        KeyguardHelper.getInstance(app);
    }
}
