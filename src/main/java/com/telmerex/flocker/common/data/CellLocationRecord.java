/*
 * Holds one cell location sample, with coordinates and speed as strings plus a count, and turns it
 * into ContentValues for the provider.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentValues;

public final class CellLocationRecord {

	/**
	 * 基站编号
	 */
	private int cellId;
	private long time;
	/**
	 * Latitude, longitude and speed are kept as text, so parsing and precision are the caller's
	 * concern. They are stored unchanged.
	 */
	private String latitude;
	private String longitude;
	private String speed;

	/**
	 * 次数
	 */
	private long locTimes;

	public final int getCellId() {
		return cellId;
	}

	public final void setCellId(int cellId) {
		this.cellId = cellId;
	}

	public final long getTime() {
		return time;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	public final void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public final String getLatitude() {
		return latitude;
	}

	public final long getLocTimes() {
		return locTimes;
	}

	public final void setLocTimes(long locTimes) {
		this.locTimes = locTimes;
	}

	public final void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public final String getLongitude() {
		return longitude;
	}

	public final void setSpeed(String speed) {
		this.speed = speed;
	}

	public final String getSpeed() {
		return speed;
	}

	/**
	 * Writes all six fields under snake_case column names, with the count going to loc_times.
	 */
	public final ContentValues toContentValues() {
		ContentValues cvs = new ContentValues();
		cvs.put("cell_id", cellId);
		cvs.put("latitude", latitude);
		cvs.put("longitude", longitude);
		cvs.put("speed", speed);
		cvs.put("time", time);
		cvs.put("loc_times", locTimes);
		return cvs;
	}
}
