/*
 * Pair of a maximum count and a maximum number of days. There are no setters, so the values are
 * fixed at construction, and the no-arg constructor leaves both at 0.
 */
package com.daldarix.upsdk.rice.os.df;

/**
 * 应用ID下载次数限制信息模型。
 */
public class LimitModel {
    private int maxCount;
    private int maxDays;

    public LimitModel() {
    }

    public LimitModel(int maxCount, int maxDays) {
        this.maxCount = maxCount;
        this.maxDays = maxDays;
    }

    /**
     * 最大下载次数。
     */
    public final int getMaxCount() {
        return maxCount;
    }

    /**
     * 最大限制天数。
     */
    public final int getMaxDays() {
        return maxDays;
    }
}
