/*
 * Serializable holder for an embedded app entry: two image URLs, an introduction, a link URL, a
 * package name and a menu item, with a toString that prints all six fields.
 */
package com.telmerex.locker.api.dtd.scene;

import java.io.Serializable;

public class SceneEmbedAppData implements Serializable {

	private static final long serialVersionUID = 3410840218986776671L;
	private String imgUrl;
	/**
	 * Kept separate from imgUrl; nothing here falls back from one to the other when either is
	 * null.
	 */
	private String hdImgUrl;
	private String introduction;
	private String linkUrl;
	private String appPackage;
	private String menuItem;

	public String getAppPackage() {
		return appPackage;
	}

	public String getHdImgUrl() {
		return hdImgUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getMenuItem() {
		return menuItem;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public void setHdImgUrl(String hdImgUrl) {
		this.hdImgUrl = hdImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setMenuItem(String menuItem) {
		this.menuItem = menuItem;
	}

	@Override
	public String toString() {
		// Fields print in declaration order, and a null field appears as the text null because
		// StringBuilder.append writes null that way.
		return new StringBuilder("SceneEmbedAppData [imgUrl = ").append(imgUrl)
				.append(", hdImgUrl = ").append(hdImgUrl)
				.append(", introduction = ").append(introduction)
				.append(", linkUrl = ").append(linkUrl)
				.append(", appPackage = ").append(appPackage)
				.append(", menuItem = ").append(menuItem).append("]")
				.toString();
	}

}
