package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class QQMusicBean extends BaseDecorationElementBean {

	private static final long serialVersionUID = 1L;

	private int closeMusicAction;
	private int openMusicAction;

	public int getCloseMusicAction() {
		return closeMusicAction;
	}

	public int getOpenMusicAction() {
		return openMusicAction;
	}
}
