package com.telmerex.locker.api.dtd.app;

import java.util.List;

/**
 * An app shown at a fixed position of the quick-app panel. Read with Gson.
 */
public class AppPositionData {

	private String appName;

	private String appSize;

	private String appUrl;

	private String icon;

	private List<String> images;

	private String introduction;

	private String packageName;

	private int position;

	private String title;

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

	public String getIcon() {
		return icon;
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

	public int getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getVersionName() {
		return versionName;
	}
}
