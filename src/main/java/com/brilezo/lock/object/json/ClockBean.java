/*
 * Serializable data holder for a clock decoration: image file names for the hour and minute hands,
 * each hand's center point, the clock's own center, and for an electronic clock a flag, hand
 * offsets and an array of number image file names. It adds these to the fields inherited from
 * BaseDecorationElementBean. Every accessor reads or writes one field directly with no checks or
 * conversion, so a null or missing name passes through unchanged.
 */
package com.brilezo.lock.object.json;

import com.telmerex.lib.locker.object.json.BaseDecorationElementBean;

import java.io.Serializable;

public class ClockBean extends BaseDecorationElementBean implements Serializable {

	/**
	 * Kept fixed so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -7594904629528713087L;
	private String clockHourFileName;//钟表指针图片  时针
	private String clockMinuteFileName;// 钟表指针图片 分针
	private float hourCenterX;//钟表指针坐标XY 时针
	private float hourCenterY;
	private float minuteCenterX;//钟表指针坐标XY 分针
	private float minuteCenterY;

	private float centerX;//钟表坐标XY
	private float centerY;

	private boolean isQuartz;//是否是电子钟
	private float quartz_HourOffSetX;//电子钟时针偏移值XY
	private float quartz_HourOffSetY;//电子钟时针偏移值XY
	private float quartz_MinuteOffSetX;
	private float quartz_MinuteOffSetY;
	private String[] numberFileName;

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public String getClockHourFileName() {
		return clockHourFileName;
	}

	public String getClockMinuteFileName() {
		return clockMinuteFileName;
	}

	public float getHourCenterX() {
		return hourCenterX;
	}

	public float getHourCenterY() {
		return hourCenterY;
	}

	public float getMinuteCenterX() {
		return minuteCenterX;
	}

	public float getMinuteCenterY() {
		return minuteCenterY;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller alter this bean.
	 */
	public String[] getNumberFileName() {
		return numberFileName;
	}

	public float getQuartz_HourOffSetX() {
		return quartz_HourOffSetX;
	}

	public float getQuartz_HourOffSetY() {
		return quartz_HourOffSetY;
	}

	public float getQuartz_MinuteOffSetX() {
		return quartz_MinuteOffSetX;
	}

	public float getQuartz_MinuteOffSetY() {
		return quartz_MinuteOffSetY;
	}

	/**
	 * isQuartz and setQuartz follow the JavaBean boolean naming, which exposes the flag as a
	 * property named quartz.
	 */
	public boolean isQuartz() {
		return isQuartz;
	}

	public void setCenterX(float centerX) {
		this.centerX = centerX;
	}

	public void setCenterY(float centerY) {
		this.centerY = centerY;
	}

	public void setClockHourFileName(String clockHourFileName) {
		this.clockHourFileName = clockHourFileName;
	}

	public void setClockMinuteFileName(String clockMinuteFileName) {
		this.clockMinuteFileName = clockMinuteFileName;
	}

	public void setHourCenterX(float hourCenterX) {
		this.hourCenterX = hourCenterX;
	}

	public void setHourCenterY(float hourCenterY) {
		this.hourCenterY = hourCenterY;
	}

	public void setMinuteCenterX(float minuteCenterX) {
		this.minuteCenterX = minuteCenterX;
	}

	public void setMinuteCenterY(float minuteCenterY) {
		this.minuteCenterY = minuteCenterY;
	}

	/**
	 * Stores the caller's array reference without copying it.
	 */
	public void setNumberFileName(String[] numberFileName) {
		this.numberFileName = numberFileName;
	}

	public void setQuartz(boolean isQuartz) {
		this.isQuartz = isQuartz;
	}

	public void setQuartz_HourOffSetX(float quartz_HourOffSetX) {
		this.quartz_HourOffSetX = quartz_HourOffSetX;
	}

	public void setQuartz_HourOffSetY(float quartz_HourOffSetY) {
		this.quartz_HourOffSetY = quartz_HourOffSetY;
	}

	public void setQuartz_MinuteOffSetX(float quartz_MinuteOffSetX) {
		this.quartz_MinuteOffSetX = quartz_MinuteOffSetX;
	}

	public void setQuartz_MinuteOffSetY(float quartz_MinuteOffSetY) {
		this.quartz_MinuteOffSetY = quartz_MinuteOffSetY;
	}
}
