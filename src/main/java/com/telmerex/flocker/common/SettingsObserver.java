/*
 * Turns provider change notifications into background reloads of its SettingsDatabase, ignoring
 * notifications flagged as self-caused.
 */
package com.telmerex.flocker.common;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

final class SettingsObserver extends ContentObserver {
    final SettingsDatabase owner;

    SettingsObserver(SettingsDatabase owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // Delegates so both callback forms take the same path.
        onChange(selfChange, null);
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        if (!selfChange) {
            owner.reloadAsync();
        }
    }
}
