package com.telmerex.lib.device2;

import android.app.Activity;
import android.util.Log;

import com.telmerex.lib.LibConfig;

/**
 * This helper class disables the home key with a blocking dialog.
 */
public final class HomeKeyHelper {

    private static final String TAG = LibConfig.logTagPrefix + "HomeKeyHelper";
    private static final boolean DEBUG = false;

    /**
     * Shared by all callers. It stays null until createBlocker is called.
     */
    private static HomeKeyDialog dialog;

    /**
     * Disable the home key.
     */
    public static void disableHomeKey() {
        if (DEBUG) {
            Log.v(TAG, "Home key disabled");
        }
        try {
            // Before createBlocker or after releaseBlocker, dialog is null and the exception is
            // swallowed, so the call does nothing.
            dialog.show();
        } catch (Throwable t) {
            // ignore.
        }
    }

    private static final Object lock = new Object();

    /**
     * Create HomeKey blocker.
     * 
     * @param activity {@link Activity}
     */
    public static void createBlocker(Activity activity) {
        synchronized (lock) {
            // Dismisses the previous blocker first, so that it does not stay showing once it has
            // been replaced.
            if (dialog != null) {
                enableHomeKey();
            }
            dialog = new HomeKeyDialog(activity);
        }
    }

    /**
     * Enable the home key.
     */
    public static void enableHomeKey() {
        if (DEBUG) {
            Log.v(TAG, "Home key enabled");
        }
        try {
            dialog.dismiss();
        } catch (Throwable t) {
            // ignore.
        }
    }

    /**
     * @return is the home key disabled?
     */
    public static boolean isHomeKeyDisabled() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Release the HomeKey blocker.
     */
    public static void releaseBlocker() {
        // Only drops the reference. A showing dialog stays up unless enableHomeKey is called
        // first.
        dialog = null;
    }
}
