package com.telmerex.locker.api.dtd.theme;

import java.util.List;

/**
 * A drivel card: its text, image and buttons. Read with Gson.
 */
public class FailyDrivelData {

	private List<DrivelBtnData> btns;

	private String content;

	private long drivelId;

	private String imageUrl;

	private String title;

	public List<DrivelBtnData> getBtns() {
		return btns;
	}

	public String getContent() {
		return content;
	}

	public long getDrivelId() {
		return drivelId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}
}
