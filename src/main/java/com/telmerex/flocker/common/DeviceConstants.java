package com.telmerex.flocker.common;

import android.os.Build;

/** Facts of the device and build the requests and home setup depend on. */
public class DeviceConstants {
    /**
     * The home-screen API of Android 4.0 and later: the stand-in home component can be enabled
     * and the default home reset through the system's chooser.
     */
    public static final boolean supportsNewApi =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /** Scene kernel sent with the widget list request. */
    public static final int code14 = AppFeatures.kernelVersion;

    private DeviceConstants() {
    }
}
