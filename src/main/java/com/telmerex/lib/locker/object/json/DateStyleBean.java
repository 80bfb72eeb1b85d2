package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class DateStyleBean extends StyleBean {

	private static final long serialVersionUID = 1L;

	private String dateDayFontFileName;
	private String dateMonthFontFileName;
	private String[] dateWeekFontFileName;
	private float dayFontToDaySpace;
	private float dayToMonthFontSpace;
	private float monthFontToMonthSpace;
	private String[] numberFileName;
	private float space;
	private float weekToDayFontSpace;

	public String getDateDayFontFileName() {
		return dateDayFontFileName;
	}

	public void setDateDayFontFileName(String dateDayFontFileName) {
		this.dateDayFontFileName = dateDayFontFileName;
	}

	public String getDateMonthFontFileName() {
		return dateMonthFontFileName;
	}

	public void setDateMonthFontFileName(String dateMonthFontFileName) {
		this.dateMonthFontFileName = dateMonthFontFileName;
	}

	public String[] getDateWeekFontFileName() {
		return dateWeekFontFileName;
	}

	public void setDateWeekFontFileName(String[] dateWeekFontFileName) {
		this.dateWeekFontFileName = dateWeekFontFileName;
	}

	public float getDayFontToDaySpace() {
		return dayFontToDaySpace;
	}

	public void setDayFontToDaySpace(float dayFontToDaySpace) {
		this.dayFontToDaySpace = dayFontToDaySpace;
	}

	public float getDayToMonthFontSpace() {
		return dayToMonthFontSpace;
	}

	public void setDayToMonthFontSpace(float dayToMonthFontSpace) {
		this.dayToMonthFontSpace = dayToMonthFontSpace;
	}

	public float getMonthFontToMonthSpace() {
		return monthFontToMonthSpace;
	}

	public void setMonthFontToMonthSpace(float monthFontToMonthSpace) {
		this.monthFontToMonthSpace = monthFontToMonthSpace;
	}

	public String[] getNumberFileName() {
		return numberFileName;
	}

	public void setNumberFileName(String[] numberFileName) {
		this.numberFileName = numberFileName;
	}

	public float getSpace() {
		return space;
	}

	public void setSpace(float space) {
		this.space = space;
	}

	public float getWeekToDayFontSpace() {
		return weekToDayFontSpace;
	}

	public void setWeekToDayFontSpace(float weekToDayFontSpace) {
		this.weekToDayFontSpace = weekToDayFontSpace;
	}
}
