/*
 * Saves a message id and a message count as longs under keys 1001 and 2001 in their own preference
 * file; both read 1 until first written.
 */
package com.brilezo.lock.prefs;

import android.content.Context;

/**
 * 消息相关偏好设置的各种操作类。
 *
 */
public final class MessageStore {
    private PrefStore store;

    public MessageStore(Context context) {
        this.store = new PrefStore(context, "brilezo@message2.0");
    }

    public final void setMessageId(long id) {
        store.putLong(1001, id);
    }

    public final long getMessageId() {
        return store.getLong(1001, 1L);
    }

    public final void setMessageCount(long count) {
        store.putLong(2001, count);
    }

    public final long getMessageCount() {
        return store.getLong(2001, 1L);
    }

    /**
     * 关闭偏好设置对象，并将其置空。
     */
    public final void close() {
        // The null check lets close run more than once, but other calls after it throw
        // NullPointerException.
        if(this.store != null) {
            this.store.close();
        }
        this.store = null;
    }
}
