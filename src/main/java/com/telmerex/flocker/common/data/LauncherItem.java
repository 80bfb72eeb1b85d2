/*
 * Plain holder for one launcher entry: type, order, title, target and image URLs, and state. It
 * has no persistence method, so callers read it only through its getters.
 */
package com.telmerex.flocker.common.data;

public final class LauncherItem {

	private int type;
	private String targetUrl;

	private int order;

	private String title;

	/**
	 * targetUrl, url, imageUrl and state have setters only. The getters cover just type, order,
	 * title and icon URL.
	 */
	private String url;
	private String imageUrl;
	private String iconUrl;

	private int state;

	public final void setType(int type) {
		this.type = type;
	}

	public final int getType() {
		return type;
	}

	public final void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public final void setOrder(int order) {
		this.order = order;
	}

	public final int getOrder() {
		return order;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getTitle() {
		return title;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

}
