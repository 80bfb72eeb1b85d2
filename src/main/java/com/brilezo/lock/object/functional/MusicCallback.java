/*
 * Relays player service callbacks to the owning view: playlist and song changes refresh its player
 * state only while it holds a player service, and the service's destroy callback toggles its panel
 * with no such check.
 */
package com.brilezo.lock.object.functional;

import com.tencent.qqmusic.third.IQQMusicCallbackForThird;

final class MusicCallback extends IQQMusicCallbackForThird.Stub {
	final QQMusicRemindView target;

	MusicCallback(QQMusicRemindView palqqmusicremindview) {
		target = palqqmusicremindview;
	}

	@Override
	public final void onPlayListChanged() {
		if (target.playerService != null) {
			target.refreshPlayerState();
		}
	}

	@Override
	public final void onPlayListUpdate() {
		if (target.playerService != null) {
			target.refreshPlayerState();
		}
	}

	@Override
	public final void onPlaySongChanged() {
		if (target.playerService != null) {
			target.refreshPlayerState();
		}

	}

	@Override
	public final void onServiceDestory() {
		target.togglePanel();
	}
}
