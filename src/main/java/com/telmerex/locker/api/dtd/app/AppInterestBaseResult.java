package com.telmerex.locker.api.dtd.app;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

/**
 * The apps of interest and the advertised items, with the version of that list. Read with Gson.
 */
public class AppInterestBaseResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<AppPositionAdData> ads;

	private String currVersion;

	private List<AppInterestBaseData> infos;

	public List<AppPositionAdData> getAds() {
		return ads;
	}

	public String getCurrVersion() {
		return currVersion;
	}

	public List<AppInterestBaseData> getInfos() {
		return infos;
	}
}
