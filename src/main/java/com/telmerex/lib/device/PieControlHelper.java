/*
 * Clears the system pie_controls setting while the lockscreen shows and writes the earlier value
 * back when it hides.
 */
package com.telmerex.lib.device;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.telmerex.lib.LibConfig;

final public class PieControlHelper {

    private static final String TAG = LibConfig.logTagPrefix + "PieControlHelper";

    /**
     * Zero means nothing is saved; otherwise it holds the non-zero setting that was cleared.
     */
    private static int savedPieControls;

    public static void setLockscreenVisible(final Context context, final boolean visible) {
        final ContentResolver contentResolver = context.getContentResolver();
        if (visible) {
            // Read only when nothing is saved, so a second visible call keeps the value instead of
            // the 0 just written.
            if (0 == savedPieControls) {
                savedPieControls = Settings.System.getInt(contentResolver, "pie_controls", 0);
            }
            if (0 != savedPieControls) {
                Settings.System.putInt(contentResolver, "pie_controls", 0);
            }
        } else if (0 != savedPieControls) {
            Settings.System.putInt(contentResolver, "pie_controls", savedPieControls);
            savedPieControls = 0;
        }

        if (LibConfig.tracing) {
            Log.d(TAG, "Lockscreen visible: " + visible + ", pie control: " + savedPieControls);
        }
    }
}
