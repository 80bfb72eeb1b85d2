package com.telmerex.flocker.common;

/** Setting of the side bar's apps under the name the apps panel reads it by. */
public final class FlockerPrefs {
    private FlockerPrefs() {
    }

    /** The default apps are put in the side bar only until its apps were checked once. */
    public static boolean shouldAddDefaultApps() {
        return FlockerPreferences.isFirstCheckFastApp();
    }
}
