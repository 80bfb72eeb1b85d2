/*
 * Carries one download's callback, target path, retry limit, identifiers and attached objects as
 * mutable public fields.
 */
package com.brilezo.lock.download;

public final class DownloadRequest {

    public ProgressCallback listener;

    public String name;

    public String filePath;

    public short maxTries;

    public Object tag;

    public Object extra;

    public String key;

    public int taskId;

}
