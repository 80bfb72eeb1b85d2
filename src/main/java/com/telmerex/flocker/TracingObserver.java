/*
 * Watches the tracing preference's URI, as registered by FLockerApp.onCreate. On each change it
 * rereads the stored flag, and when that differs from the cached value it updates
 * AppFeatures.debugLog and LibConfig tracing together.
 */
package com.telmerex.flocker;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.LibConfig;
import com.telmerex.lib.content.BaseContentObserver;

final class TracingObserver extends BaseContentObserver {

    final FLockerApp app;

    private boolean tracingEnabled;

    public TracingObserver(FLockerApp app, Context context, Handler handler, boolean enabled) {
        super(context, handler);
        this.app = app;
        tracingEnabled = enabled;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // The single-argument form forwards here, so both callbacks apply the same check.
        onChange(selfChange, null);
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        // Keep the tracing flag in step with the stored preference
        final boolean enabled = FlockerPreferences.getInstance(app).getBoolean(
                "pref_enable_tracing", false);
        if (tracingEnabled != enabled) {
            // Flipping equals assigning enabled, since this runs only when the two differ; for
            // example, cached false and stored true gives true.
            tracingEnabled = !tracingEnabled;
            AppFeatures.debugLog = tracingEnabled;
            LibConfig.setTracing(tracingEnabled);
        }
    }
}
