package com.brilezo.lock.screen;

import com.telmerex.flocker.FLockerApp;

/**
 * The display figures the floating dock sizes and places itself by.
 */
public final class ScreenInfo {
    /** Whether sizes are scaled by the display density; false only on a 1.0 density screen. */
    public static boolean scaled;
    /** The display density, 1.0 for 160 dpi. */
    public static float density = 1.0F;
    /** The real width of the screen in pixels. */
    public static int screenWidth;

    static {
        if (FLockerApp.appContext != null) {
            android.util.DisplayMetrics dm = FLockerApp.appContext.getResources().getDisplayMetrics();
            density = dm.density;
            screenWidth = dm.widthPixels;
            scaled = density != 1.0F;
        }
    }

    private ScreenInfo() {
    }
}
