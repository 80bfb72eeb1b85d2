package com.telmerex.locker.api.dtd.theme;

import java.util.List;

/**
 * A theme and the drivel cards shown with it. Read with Gson.
 */
public class ThemeImgTimelyData {

	private List<Long> drivelIds;

	private long themeId;

	public List<Long> getDrivelIds() {
		return drivelIds;
	}

	public long getThemeId() {
		return themeId;
	}
}
