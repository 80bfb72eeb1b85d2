/*
 * Mutable holder for one logged event: its time, event id and parameter string, which
 * toContentValues writes to the event_id, params and time columns. params can be set but not read
 * back.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentValues;

public final class EventRecord {
    /**
     * 记录时间事件
     */
    private long time;
    /**
     * 事件ID
     */
    private String eventId;
    /**
     * 事件参数
     */
    private String params;

    public void setTime(long time) {
        this.time = time;
    }

    public String getEventId() {
        return eventId;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public long getTime() {
        return time;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("params", params);
        values.put("time", time);

        return values;
    }
}
