/*
 * Serializable menu entry that holds an id, link URL, sort order, title and icon URL through plain
 * final accessors. Setters store values unchecked, so null strings stay null.
 */
package com.daldarix.upsdk.entity;

import java.io.Serializable;

public class MenuItem implements Serializable {
	private int id;
	private String url;
	/**
	 * This is a sort position that the class only stores; it does no ordering itself.
	 */
	private int order;
	private String title;
	private String iconUrl;

	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getUrl() {
		return url;
	}

	public final void setOrder(int order) {
		this.order = order;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getTitle() {
		return title;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final int getOrder() {
		return order;
	}
}
