/*
 * Receives whether a host list refresh produced any hosts.
 */
package com.brilezo.lock.download;

public interface HostListener {
    void onResult(boolean success);
}
