/*
 * Holds one splash image entry: an id, a download URL, a file size and a validity window from
 * startDate to endDate, each read and written through plain getters and setters with no checks.
 */
package com.telmerex.locker.api.dtd;

/**
 * 闪屏实体
 */
public class LauncherImageData {
	/**
	 * Nothing checks that endDate comes after startDate, and both read 0 until they are set.
	 */
	private long endDate; // 有效期至
	private long fileSize;
	private String id; // 唯一标示
	private String imageUrl; // 下载链接
	private long startDate; // 有效期始

	public long getEndDate() {
		return this.endDate;
	}

	public long getFileSize() {
		return this.fileSize;
	}

	public String getId() {
		return this.id;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public long getStartDate() {
		return this.startDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}
}
