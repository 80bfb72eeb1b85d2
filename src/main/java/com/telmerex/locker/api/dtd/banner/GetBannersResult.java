package com.telmerex.locker.api.dtd.banner;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

/**
 * The banners of one position of the store. Read with Gson.
 */
public class GetBannersResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<BannerData> bannerList;

	private int position;

	public List<BannerData> getBannerList() {
		return bannerList;
	}

	public void setBannerList(List<BannerData> bannerList) {
		this.bannerList = bannerList;
	}

	public int getPosition() {
		return position;
	}
}
