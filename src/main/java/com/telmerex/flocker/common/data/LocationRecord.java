/*
 * Mutable holder for one location sample: the cell id it came from, a timestamp, latitude,
 * longitude and speed kept as strings, and a minute section value. toContentValues copies all six
 * fields into a row under the columns cell_id, time, latitude, longitude, speed and
 * minute_section; nothing is parsed or range-checked.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentValues;

public final class LocationRecord {
    /**
     * 记录获取位置的基站ID
     */
    private int cellId;
    /**
     * 记录时间事件
     */
    private long time;
    /**
     * 纬度
     */
    private String latitude;
    /**
     * 经度
     */
    private String longitude;
    /**
     * 时速
     */
    private String speed;

    private int minuteSection;

    public int getCellId() {
        return cellId;
    }

    public void setCellId(int cellId) {
        this.cellId = cellId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setMinuteSection(int minuteSection) {
        this.minuteSection = minuteSection;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public int getMinuteSection() {
        return minuteSection;
    }

    /**
     * The strings go in as stored, so a null latitude, longitude or speed becomes a null column
     * value.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("cell_id", cellId);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("speed", speed);
        values.put("time", time);
        values.put("minute_section", minuteSection);
        return values;
    }
}
