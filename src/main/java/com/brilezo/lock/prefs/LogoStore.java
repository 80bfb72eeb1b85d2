/*
 * Keeps logo-related values in their own preference file: three path strings under keys 1000, 3000
 * and 4000, each null when unset, and a long time under key 2000 that reads 0 when unset.
 */
package com.brilezo.lock.prefs;

import android.content.Context;

/**
 * LOGO 偏好设置的各种操作类。<br>
 * 
 */
public final class LogoStore {
    private PrefStore store;

    public LogoStore(Context context) {
        this.store = new PrefStore(context, "RMS@brilezo_logo");
    }

    public final String getLogoPath() {
        return store.getString(1000, null);
    }

    public final void setLogoPath(String path) {
        store.putString(1000, path);
    }

    public final String getLogoAltPath() {
        return store.getString(3000, null);
    }

    public final void setLogoAltPath(String path) {
        store.putString(3000, path);
    }
    
    public final String getLogoThirdPath() {
        return store.getString(4000, null);
    }

    public final void setLogoThirdPath(String path) {
        store.putString(4000, path);
    }

    public final long getLogoTime() {
        return store.getLong(2000, 0L);
    }

    public final void setLogoTime(long time) {
        store.putLong(2000, time);
    }

    /**
     * 关闭偏好设置对象，并将其置空。
     */
    public final void close() {
        // There is no null check, so this must be the last call; a second close or any getter
        // afterwards throws NullPointerException.
        this.store.close();
        this.store = null;
    }
}
