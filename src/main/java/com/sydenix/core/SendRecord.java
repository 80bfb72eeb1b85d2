/*
 * Holds the details of one send as plain fields with getters and setters, and has no logic of its
 * own.
 */
package com.sydenix.core;

/** 
 * @ClassName: SendRecord 
 * @Description: 发送记录
 */
public final class SendRecord {
	/**
	 * The timestamp is boxed, so getTimestamp returns null until setTimestamp is called, while
	 * status and duration default to 0.
	 */
	private Long timestamp;
	private String name;
	private int status;
	private String address;
	private long duration;

	public Long getTimestamp() {
		return this.timestamp;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getStatus() {
		return this.status;
	}

	public String getAddress() {
		return this.address;
	}

	public long getDuration() {
		return this.duration;
	}
}
