/*
 * Holds one storage volume's path, free bytes, data timestamp and whether its lock folder exists.
 */
package com.brilezo.lock.device;

public final class SdPathInfo {
    long freeSize;
    String path;
    long updateTime;
    boolean exists;
}
