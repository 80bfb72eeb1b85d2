/*
 * BaseResult describing a version check: whether an update is needed and whether it is forced, the
 * channel, instruction text, version name and number, and the download URL with its checksum and
 * file size.
 */
package com.telmerex.diyshare.api.dtd.version;

import com.telmerex.diyshare.api.dtd.BaseResult;

public class UpdateVersionResult extends BaseResult {

	private static final long serialVersionUID = 7251056902949853332L;
	
	/**
	 * Both flags default to false, so a result whose flags were never set reads as no update
	 * needed and none forced.
	 */
	private boolean needUpdate;
	
	private boolean forceUpdate;
	
	private String channel;
	
	private String instruction;
	
	private String versionName;
	
	/**
	 * versionNumber and fileSize are primitive longs, so unset values read as 0 rather than null.
	 */
	private long versionNumber;
	
	private String downUrl;
	
	private String checksum;
	
	private long fileSize;

	public String getChannel() {
		return channel;
	}

	public String getChecksum() {
		return checksum;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getInstruction() {
		return instruction;
	}

	public String getVersionName() {
		return versionName;
	}

	public long getVersionNumber() {
		return versionNumber;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionNumber(long versionNumber) {
		this.versionNumber = versionNumber;
	}
}
