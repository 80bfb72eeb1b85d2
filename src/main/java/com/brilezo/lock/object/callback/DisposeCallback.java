package com.brilezo.lock.object.callback;

/**
 * One hook to dispose of an object.
 */
public interface DisposeCallback {
    /**
     * Call to dispose lockObject
     */
    void dispose();

}
