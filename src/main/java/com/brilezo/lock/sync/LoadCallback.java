/*
 * Tells an InterestDataLoader caller whether loading succeeded or failed.
 */
package com.brilezo.lock.sync;

public interface LoadCallback {
    void onLoaded();

    void onFailed();
}
