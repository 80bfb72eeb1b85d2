package com.telmerex.locker.api.dtd.diy;

/**
 * A category of DIY widgets. Read with Gson.
 */
public class WidgetCategoryData {

	private String code;

	private String name;

	private int sort;

	private int widgetType;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getSort() {
		return sort;
	}

	public int getWidgetType() {
		return widgetType;
	}
}
