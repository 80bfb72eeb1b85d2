/*
 * Wraps a PrefStore opened under a fixed store name and offers boolean writes plus int reads and
 * writes, all by integer key; an int that is missing reads as 0.
 */
package com.brilezo.lock.resource;

import android.content.Context;

import com.brilezo.lock.prefs.PrefStore;

public final class DockLockHelper {
    private PrefStore store = null;

    public DockLockHelper(Context context) {
        this.store = new PrefStore(context, "DockLockv3@autodown123");
    }

    public final void setBool(int key, boolean value) {
        this.store.putBoolean(key, value);
    }

    public final int getInt(int key) {
        return this.store.getInt(key, 0);
    }

    public final void setInt(int key, int value) {
        this.store.putInt(key, value);
    }

    /**
     * After this call, store is null, so any later get or set call throws NullPointerException.
     */
    public final void release() {
        this.store.close();
        this.store = null;
    }
}
