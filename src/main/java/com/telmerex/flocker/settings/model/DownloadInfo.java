/*
 * Mutable record for one downloadable file: its size, local path, source URL, checksum and title,
 * each read and written through accessors that do no validation.
 */
package com.telmerex.flocker.settings.model;

public final class DownloadInfo {
    private long size;
    private String path;
    private String url;
    /**
     * Checksum string stored exactly as callers set it; nothing here computes or checks it.
     */
    private String md5;
    private String title;

    public final long getSize() {
        return size;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final String getMd5() {
        return md5;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getPath() {
        return path;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

}
