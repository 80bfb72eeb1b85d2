package com.telmerex.flocker.common;

/** Device-type flag under the name the clock element reads. */
public final class FlockerModelUtils {
    public static final boolean IS_DEVICE_TYPE_22 = AppFeatures.isDeviceType22;

    private FlockerModelUtils() {
    }
}
