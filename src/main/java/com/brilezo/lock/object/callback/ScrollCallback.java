/*
 * Signals the start and the end of a scroll through two callbacks.
 */
package com.brilezo.lock.object.callback;

public interface ScrollCallback {
    void onScrollStart();
    void onScrollEnd();
}
