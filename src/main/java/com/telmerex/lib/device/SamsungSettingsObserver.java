/*
 * While the lockscreen shows, it watches four system settings and keeps multi-window and pen
 * detachment off, remembering what to restore. Showing registers the observer, records state and
 * clears both settings; onChange clears later re-enables; hiding unregisters and restores. The
 * fields carry state across cycles until a restore resets them.
 */
package com.telmerex.lib.device;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.content.BaseContentObserver;
import com.telmerex.lib.log.FileLogger;

/**
 * Turns off the Samsung multi-window and pen detachment settings while the
 * lockscreen is visible and restores them when it hides.
 */
public final class SamsungSettingsObserver extends BaseContentObserver {

    private static final String TAG = LibConfig.logTagPrefix + "SamSungHelper";

    /**
     * True while multi-window has been cleared and must be set back to 1 on hide.
     */
    private boolean multiWindowEnabled;
    /**
     * True while penDetachmentOption holds a cleared non-zero value awaiting restore.
     */
    private boolean penOptionSaved;
    private int penDetachmentOption;

    public SamsungSettingsObserver(final Context context, final Handler handler) {
        super(context, handler);
    }

    private void setMultiWindowEnabled(final boolean enabled) {
        if (enabled) {
            Settings.System.putInt(context.getContentResolver(), "multi_window_enabled", 1);
            multiWindowEnabled = false;
        } else {
            Settings.System.putInt(context.getContentResolver(), "multi_window_enabled", 0);
        }
    }

    private void setPenDetachmentOption(final boolean enabled) {
        if (enabled) {
            // Writes back the saved value rather than a fixed one, e.g. a saved 2 becomes 2 again.
            Settings.System.putInt(context.getContentResolver(), "pen_detachment_option", penDetachmentOption);
            penOptionSaved = false;
        } else {
            Settings.System.putInt(context.getContentResolver(), "pen_detachment_option", 0);
        }
    }

    public final void setLockscreenVisible(final boolean visible) {
        if (visible) {
            // Lockscreen shows
            final ContentResolver cr = context.getContentResolver();
            // Registered before the clearing writes below, so those writes of 0 also reach
            // onChange, which ignores them.
            cr.registerContentObserver(Settings.System.getUriFor("pen_detachment_option"), false, this);
            cr.registerContentObserver(Settings.System.getUriFor("multi_window_enabled"), false, this);
            cr.registerContentObserver(Settings.System.getUriFor("multi_window_flashbar_shown"), false, this);
            cr.registerContentObserver(Settings.System.getUriFor("multi_window_expanded"), false, this);

            // Skipped while a restore is pending, so a second visible call doesn't read the 0
            // written earlier and lose the state.
            if (!multiWindowEnabled) {
                final ContentResolver c = context.getContentResolver();
                // On only if enabled and the flash bar is shown or the window expanded, e.g.
                // enabled=1, flashbar=0, expanded=1 gives true.
                multiWindowEnabled = 1 == Settings.System.getInt(c, "multi_window_enabled", 0) &&
                        (1 == Settings.System.getInt(c, "multi_window_flashbar_shown", 0) ||
                        1 == Settings.System.getInt(c, "multi_window_expanded", 0));
            }
            if (!penOptionSaved) {
                penDetachmentOption = Settings.System.getInt(context.getContentResolver(), "pen_detachment_option", 0);
                // A read of 0 saves nothing to restore.
                penOptionSaved = 0 != penDetachmentOption;
            }
            if (multiWindowEnabled) {
                setMultiWindowEnabled(false);
            }
            if (penOptionSaved) {
                setPenDetachmentOption(false);
            }
        } else {
            // Lockscreen hides
            unregister();
            // The unregister above must come first, or onChange would clear these restoring writes
            // again.
            if (multiWindowEnabled) {
                setMultiWindowEnabled(true);
            }
            if (penOptionSaved) {
                setPenDetachmentOption(true);
            }
        }
        if (LibConfig.tracing) {
            Log.d(TAG, "Lockscreen visible: " + visible + ", multi window enabled: " + multiWindowEnabled +
                    ", pen option: " + penOptionSaved);
        }
    }

    @Override
    public final void onChange(final boolean selfChange, final Uri uri) {
        if (null == context || null == uri) {
            return;
        }
        final ContentResolver cr = context.getContentResolver();
        if (LibConfig.tracing) {
            FileLogger.debug(TAG, "Setting [" + uri + "] changed: " +
                    Settings.System.getString(cr, uri.getLastPathSegment()) + "; self change? " + selfChange);
        }

        // The setting name comes from the last path segment of the settings URI.
        if ("pen_detachment_option".equals(uri.getLastPathSegment())) {
            // Check Pen detachment option
            final int option = Settings.System.getInt(cr, "pen_detachment_option", 0);
            // Any non-zero value is saved for restore and cleared at once.
            if (0 != option) {
                penOptionSaved = true;
                penDetachmentOption = option;
                Settings.System.putInt(cr, "pen_detachment_option", 0);
            }
        } else {
            try {
                // Handles the three multi-window keys: a 1 on any of them marks multi-window for
                // restore and turns it off. This getInt form throws when the setting is absent,
                // and the exception is ignored.
                if (1 == Settings.System.getInt(cr, uri.getLastPathSegment())) {
                    multiWindowEnabled = true;
                    Settings.System.putInt(cr, "multi_window_enabled", 0);
                }
            } catch (Exception e) {
            }
        }
    }
}
