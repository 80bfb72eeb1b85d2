package com.telmerex.locker.api.dtd.theme;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

/**
 * The theme images. Read with Gson.
 */
public class ThemeImgListResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<ThemeImgData> imgs;

	public List<ThemeImgData> getImgs() {
		return imgs;
	}
}
