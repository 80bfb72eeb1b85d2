package com.telmerex.locker.api.dtd.theme;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

/**
 * The themes with their drivel cards. Read with Gson.
 */
public class ThemeImgTimelyListResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<ThemeImgTimelyData> imgs;

	public List<ThemeImgTimelyData> getImgs() {
		return imgs;
	}
}
