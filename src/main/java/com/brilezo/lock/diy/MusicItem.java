/*
 * List row for one stored sound that carries its path, media id, creation time and default flag,
 * plus the title text shown for it.
 */
package com.brilezo.lock.diy;

import com.brilezo.lock.diyscence1.DiyListItem;

final class MusicItem extends DiyListItem {
	String path;
	int mediaId;
	long createTime;
	boolean isDefault;
	String title;
	final DiyMusicScene owner;
	public MusicItem(DiyMusicScene diyMusicScene, String titleText, boolean deletable) {
		super(diyMusicScene, titleText, deletable, null);
		this.owner = diyMusicScene;
		title = titleText;
	}
}
