/*
 * Mutable record for one DIY plan: name, key, URL, an integer state and a timestamp, each read and
 * written through plain accessors without validation.
 */
package com.telmerex.flocker.settings.model;

public final class PlanInfo {
    /**
     * Stored exactly as given; no unit or time base is applied here.
     */
    private long timestamp;
    private String planName;
    private String planKey;
    /**
     * Stored as given; this class gives it no meaning or range.
     */
    private int state;

    private String planUrl;
    
    public final long getTimestamp() {
        return timestamp;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setPlanName(String planName) {
        this.planName = planName;
    }

    public final String getPlanName() {
        return planName;
    }

    public final void setPlanUrl(String planUrl) {
        this.planUrl = planUrl;
    }

    public final String getPlanUrl() {
        return planUrl;
    }

    public final void setPlanKey(String planKey) {
        this.planKey = planKey;
    }

    public final int getState() {
        return state;
    }

    public final String getPlanKey() {
        return planKey;
    }

}
