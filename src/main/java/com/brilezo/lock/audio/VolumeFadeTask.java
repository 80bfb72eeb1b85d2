/*
 * Fades out a MusicPlayer's track on a background thread. It waits args.priority milliseconds
 * after the start time in args.label, then lowers the music stream volume every 250 ms for up to
 * 2500 ms more. Afterwards it stops and releases the MediaPlayer in args.payload, marks the owner
 * ended, and restores the starting volume in the finally block.
 */
package com.brilezo.lock.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.telmerex.flocker.FLockerApp;

final class VolumeFadeTask implements TaskHandler {
    final MusicPlayer owner;

    VolumeFadeTask(MusicPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(TaskArgs args) {

        AudioManager audio = null;
        int streamMaxVolume = 0;
        try {

            audio = (AudioManager) FLockerApp.appContext.getSystemService(Context.AUDIO_SERVICE);
            // Despite the name, this is the current music volume, which the finally block
            // restores.
            streamMaxVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            long start = (Long)args.label;

            float volumeStep = 0;
            // Each step lowers the volume by a growing tenth of (volume - 1); at volume 11 the
            // unit is 1.0, giving 10, 9, down to 1. At volume 0 the unit would be negative, so it
            // is clamped to 0.
            float stepUnit = (streamMaxVolume - 1) / 10.0F;

            int step = 0;

            if (stepUnit < 0) {
                stepUnit = 0;
            } else {
                volumeStep = stepUnit;
            }

            do {
                // Ends early once the owner stops, finishes or reloads, and in any case 2500 ms
                // after the fade began.
                if (owner.playEnded || !owner.prepared || System.currentTimeMillis() - start >= (args.priority + 2500)) {
                    break;
                }
                // Before the delay ends, this polls every 50 ms so a stop is noticed quickly.
                if (System.currentTimeMillis() - start < args.priority) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    step = streamMaxVolume - (int) stepUnit;

                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, step, 0);
                    stepUnit += volumeStep;

                    try {
                        Thread.sleep(250L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            } while (true);
            try {
                MediaPlayer mediaPlayer = (MediaPlayer)args.payload;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                owner.prepared = false;
                owner.playEnded = true;
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (audio != null) {
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, streamMaxVolume, 0);
            }
        }
    }
}
