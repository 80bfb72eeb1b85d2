/*
 * Handles a playback error on a MusicPlayer's MediaPlayer by stopping and resetting it, then
 * marking the owner as ended and unprepared so the next start() reloads.
 */
package com.brilezo.lock.audio;

import android.media.MediaPlayer;

import com.telmerex.lib.log.FileLogger;
import com.telmerex.flocker.common.AppFeatures;

final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    final MusicPlayer owner;

    MediaErrorListener(MusicPlayer owner) {
        this.owner = owner;
    }

    @Override
	public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        if (AppFeatures.DEBUG_LOG) {
            FileLogger.info("FL.Media", "OnErrorListener mPlayer mIsReady :" + owner.prepared
                    + ", i:" + i + ", i2:" + i2);
        }

        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        owner.playEnded = true;
        owner.prepared = false;
        owner.restartPending = false;

        // Returning false tells MediaPlayer the error was not handled, so it goes on to call the
        // completion listener as well.
        return false;
    }
}
