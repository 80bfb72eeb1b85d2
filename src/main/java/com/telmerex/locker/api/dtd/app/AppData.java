package com.telmerex.locker.api.dtd.app;

import java.util.List;

/**
 * An app the store recommends, with where to download it. Read with Gson.
 */
public class AppData {

	private String appName;

	private String appSize;

	private String appUrl;

	private String detail;

	private String icon;

	private Long id;

	private List<String> images;

	private String introduction;

	private String packageName;

	private String remark;

	private String title;

	private int versionCode;

	private String versionName;

	public String getAppName() {
		return appName;
	}

	public String getAppSize() {
		return appSize;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public String getDetail() {
		return detail;
	}

	public String getIcon() {
		return icon;
	}

	public Long getId() {
		return id;
	}

	public List<String> getImages() {
		return images;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getRemark() {
		return remark;
	}

	public String getTitle() {
		return title;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}
}
