/*
 * Stores integers in their own preference file, shifting every key by offset: key 5 is read and
 * written at 1000 + 5 = 1005, and an unset key reads 0.
 */
package com.brilezo.lock.prefs;

import android.content.Context;

/**
 * 按偏移保存整数值的偏好设置操作类。
 * 
 */
public final class DownwordsStore {
    private PrefStore store;
    private int offset = 1000;

    public DownwordsStore(Context context) {
        this.store = new PrefStore(context, "RMS@brilezo_downwords");
    }

    public final int getDownword(int key) {
        return store.getInt(offset + key, 0);
    }

    public final void setDownword(int key, int value) {
        store.putInt(offset + key, value);
    }

    /**
     * 关闭偏好设置对象，并将其置空。
     */
    public final void close() {
        this.store.close();
        // There is no null check, so this must be the last call; a second close or any later
        // getter throws NullPointerException.
        this.store = null;
    }
}
