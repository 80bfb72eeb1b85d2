/*
 * When a MusicPlayer's track finishes, this tears down its MediaPlayer if the player was marked
 * prepared, then clears the owner's flags so the next start() reloads from scratch.
 */
package com.brilezo.lock.audio;

import android.media.MediaPlayer;

import com.telmerex.lib.log.FileLogger;
import com.telmerex.flocker.common.AppFeatures;

final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
	final MusicPlayer owner;

	MediaCompletionListener(MusicPlayer owner) {
		this.owner = owner;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaPlayer) {
		try {
			if (AppFeatures.DEBUG_LOG) {
				FileLogger.info("FL.Media", "OnCompletionListener mPlayer mIsReady :"
						+ owner.prepared);
			}

			// An early return here still runs the finally block, so the flags are reset even when
			// the player was already released.
			if (owner.player == null)
				return;
			if (owner.prepared) {
				owner.player.stop();
				owner.player.reset();
				owner.player.release();
				owner.player = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			owner.playEnded = true;
			owner.prepared = false;
			owner.restartPending = false;

		}
	}
}
