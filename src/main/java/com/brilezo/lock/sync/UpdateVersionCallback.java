/*
 * Receives whether a newer version is needed; failures and exceptions report false.
 */
package com.brilezo.lock.sync;

public interface UpdateVersionCallback {
    void onResult(boolean hasNewVersion);
}
