package com.brilezo.lock.recent;

import android.app.PendingIntent;

import java.io.Serializable;

/**
 * A notification of another app kept for the lock screen's list of unread items.
 */
public class PendingNotice implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String ticker;
	private String message;
	private String packageName;
	private long date;
	private int iconRes;
	private transient PendingIntent contentIntent;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTicker(String ticker) {
		this.ticker = ticker;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public PendingIntent getContentIntent() {
		return contentIntent;
	}

	public void setContentIntent(PendingIntent contentIntent) {
		this.contentIntent = contentIntent;
	}
}
