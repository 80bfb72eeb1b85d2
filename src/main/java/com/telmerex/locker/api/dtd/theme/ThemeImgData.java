package com.telmerex.locker.api.dtd.theme;

/**
 * A theme image and when it shows. Read with Gson.
 */
public class ThemeImgData {

	private long end;

	private String imageUrl;

	private long start;

	private long themeId;

	public long getEnd() {
		return end;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public long getStart() {
		return start;
	}

	public long getThemeId() {
		return themeId;
	}
}
