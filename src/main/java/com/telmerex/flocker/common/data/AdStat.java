/*
 * Mutable holder for a statistics entry's id, type, name, receiver URL, active period and enabled
 * flag. Only name and url have getters; the other fields are set-only here, and nothing checks
 * that startTime comes before endTime.
 */
package com.telmerex.flocker.common.data;

public final class AdStat {
    /**
     * 统计ID
     */
    private long id;
    /**
     * 统计类型
     */
    private int type;
    /**
     * 统计名称
     */
    private String name;
    /**
     * 接受器URL
     */
    private String url;
    /**
     * 生效时间
     */
    private long startTime;
    /**
     * 截至时间
     */
    private long endTime;
    /**
     * 是否生效
     */
    private boolean enabled;

    public String getName() {
        return name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUrl() {
        return url;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
