package com.telmerex.locker.api.dtd;

/**
 * The latest QQ Music package and what to tell the user about it. Read with Gson.
 */
public class GetQQUpdateInfoResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private String downUrl;

	private Long fileSize;

	private int needUpdateCode;

	private String newUserInfo;

	private String newUserTitle;

	private String packageName;

	private String title;

	private String updateInfo;

	private int versionCode;

	private String versionName;

	public String getDownUrl() {
		return downUrl;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public int getNeedUpdateCode() {
		return needUpdateCode;
	}

	public String getNewUserInfo() {
		return newUserInfo;
	}

	public String getNewUserTitle() {
		return newUserTitle;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getTitle() {
		return title;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}
}
