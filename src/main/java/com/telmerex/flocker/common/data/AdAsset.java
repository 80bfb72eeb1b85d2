/*
 * Plain mutable holder for an asset's title, URL, path, key and priority, with a getter and setter
 * for each and no checks on any value.
 */
package com.telmerex.flocker.common.data;

public final class AdAsset {
    private String title;

    private String url;

    private String path;

    private String key;

    /**
     * Stays 0 until set.
     */
    private int priority;

    public String getTitle() {
        return title;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getPriority() {
        return this.priority;
    }
}
