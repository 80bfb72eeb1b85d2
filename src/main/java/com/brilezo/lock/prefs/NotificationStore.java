/*
 * Holds notification timing and text in one preference file with numeric keys. Longs record check
 * times under keys 30001, 29001 and 27001, and notification times under keys such as 1000, 2000,
 * 3000, 1001, 2001 and 3001. Indexed title, content and ticker strings sit at the index plus a
 * fixed base. Each getter passes its own default straight to the store.
 */
package com.brilezo.lock.prefs;

import android.content.Context;

/**
 * 通知栏偏好设置的各种操作类。
 * 
 */
public final class NotificationStore {
    private PrefStore store;

    public NotificationStore(Context context) {
		this.store = new PrefStore(context, "qigm_lock@notificationV24");
    }
    
    public final long getLastCheckTime() {
        // Time keys default to 0. Text slots for title, content and ticker start at 4000, 5000
        // and 6000.
        return store.getLong(30001, 0L);
    }

    public final void setLastCheckTime(long time) {
        store.putLong(30001, time);
    }

    public final String getNotifyTitle(int index) {
        // Index ranges are not bounded, so index 1000 here lands on key 5000, which
        // getNotifyContent(0) also uses.
        return store.getString(index + 4000, "");
    }

    public final void setNotifyTitle(int index, String text) {
        // Writes index + 4000, so setNotifyTitle(2, t) stores key 4002, which getNotifyTitle(2)
        // reads back.
        store.putString(index + 4000, text);
    }

    public final long getLastMessageCheckTime() {
        return store.getLong(29001, 0L);
    }

    public final void setLastMessageCheckTime(long time) {
        store.putLong(29001, time);
    }

    public final String getNotifyContent(int index) {
        // getNotifyContent(3) reads key 5003 and returns "" when unset.
        return store.getString(index + 5000, "");
    }

    public final void setNotifyContent(int index, String text) {
        store.putString(index + 5000, text);
    }

    public final long getLastReplyCheckTime() {
        return store.getLong(27001, 0L);
    }

    public final void setLastReplyCheckTime(long time) {
        store.putLong(27001, time);
    }

    public final String getNotifyTicker(int index) {
        return store.getString(index + 6000, "");
    }

    public final void setNotifyTicker(int index, String text) {
        store.putString(index + 6000, text);
    }

    public final long getSysNotifyTime() {
        // The system, E and F times use keys 1000, 2000 and 3000, one below the message, reply and
        // version keys.
        return store.getLong(1000, 0L);
    }

    public final void setSysNotifyTime(long time) {
        store.putLong(1000, time);
    }
    
    public final long getNotifyTimeE() {
        return store.getLong(2000, 0L);
    }

    public final void setNotifyTimeE(long time) {
        store.putLong(2000, time);
    }

    public final long getNotifyTimeF() {
        return store.getLong(3000, 0L);
    }

    public final void setNotifyTimeF(long time) {
        store.putLong(3000, time);
    }

    public final long getNotifyTimeG() {
        return store.getLong(8000, 0L);
    }

    public final void setNotifyTimeG(long time) {
        store.putLong(7000, time);
    }

    public final long getMessageNotifyTime() {
        // Pairs with setMessageNotifyTime at key 1001; the reply and version times pair the same
        // way at 2001 and 3001, with getters and setters interleaved.
        return store.getLong(1001, 0L);
    }

    public final void setNotifyTimeH(long time) {
        store.putLong(8000, time);
    }

    public final long getReplyNotifyTime() {
        return store.getLong(2001, 0L);
    }

    public final void setMessageNotifyTime(long time) {
        store.putLong(1001, time);
    }

    public final long getVersionNotifyTime() {
        return store.getLong(3001, 0L);
    }

    public final void setReplyNotifyTime(long time) {
        store.putLong(2001, time);
    }

    public final void setVersionNotifyTime(long time) {
        store.putLong(3001, time);
    }

    /**
     * 关闭偏好设置对象，并将其置空。
     */
    public final void close() {
        // The null check lets close run more than once.
        if (this.store != null) {
            this.store.close();
        }
        this.store = null;
    }
}
