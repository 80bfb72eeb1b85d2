/*
 * Plays one sound file through one MediaPlayer at a time, which load() builds and prepares
 * asynchronously from an absolute path or an app asset. Three package-level flags shared with the
 * error, completion and fade helpers steer control: prepared, playEnded and restartPending.
 * start() plays directly when the player is ready; otherwise it rebuilds the player with
 * restartPending set, so onPrepared() starts playback once preparation finishes. In DIY mode a
 * user-chosen sound file overrides the given one and is faded out by a background VolumeFadeTask.
 */
package com.brilezo.lock.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.daemon.DaemonPool;
import com.brilezo.lock.daemon.TaskArgs;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.log.FileLogger;

import java.io.File;

public final class MusicPlayer implements MediaPlayer.OnPreparedListener {

    MediaPlayer player;

    /**
     * Set by start() just before a reload so that onPrepared() begins playback; cleared by stop(),
     * onPrepared() and both listeners.
     */
    boolean restartPending;

    /**
     * True once playback finished, failed or was stopped; start() then rebuilds the player instead
     * of resuming it.
     */
    boolean playEnded;

    /**
     * Set as soon as prepareAsync() is issued and again in onPrepared(); cleared by stop(), both
     * listeners and the fade task.
     */
    boolean prepared;

    /**
     * Counts reloads after failed start() calls; capped at 30 and reset to 0 by a successful
     * start() or by stop().
     */
    private int retryCount = 0;

    private boolean isDiy;//区分是否是和主题包，用于处理锁屏设置

    /**
     * True when load() found the user's own sound file; only then are fades scheduled, and stop()
     * then leaves playEnded unchanged.
     */
    private boolean usingDiyFile;

    /**
     * Last name passed to load() and reused by reload(); it keeps the caller's name, not the
     * user's override.
     */
    private String filePath;

    public MusicPlayer() {
    }

    public MusicPlayer(boolean isDiy) {
        this.isDiy = isDiy;
    }

    public final void reload() {
        load(filePath);
    }

    /**
     * Any previous player is released first, so a null name leaves the object with no player while
     * keeping the old filePath.
     */
    public final void load(String fileName) {
        try {
            if (player != null) {
                if (player.isPlaying())
                    player.stop();
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        player = null;

        if (fileName == null) return;
        filePath = fileName;
        
        try {
            if (isDiy) {
                usingDiyFile = false;
                //sceneText是用户设置的音效
                LockSettings lockSettings = new LockSettings();
                String sceneText = lockSettings.getSceneText();
                lockSettings.close();
                // The user's file wins only if the setting is non-empty and the file exists on
                // disk; otherwise the given name is used.
                if (!TextUtils.isEmpty(sceneText) && new File(sceneText).exists()) {
                    usingDiyFile = true;
                    fileName = sceneText; //音效的优先级用户第一
                }
            }
            player = new MediaPlayer();
            if (AppFeatures.DEBUG_LOG) {
                FileLogger.info("FL.Media", "mPlayer loadSfx "
                        + " isDiy:" + isDiy + " ,mMediaFilePath:" + fileName);
            }
            // A leading '/' marks an absolute file path; any other name is opened as an asset,
            // whose descriptor is closed once the data source is set.
            if ('/' == fileName.charAt(0)) {
                player.setDataSource(fileName);
            } else {
            	AssetFileDescriptor assetFileDescriptor = FLockerApp.appContext.getAssets().openFd(fileName);
                try {
                    player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                } finally {
                    assetFileDescriptor.close();
                }
            }
            player.setOnErrorListener(new MediaErrorListener(this));
            player.setOnCompletionListener(new MediaCompletionListener(this));
            player.setOnPreparedListener(this);
            player.prepareAsync();
            prepared = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void start() {

        try {
            // Playback is skipped when deep-night mode is on and GlobalParam.isWallpaperSet is
            // true, or when storage is low and the close-sound preference is on.
            if (FlockerPreferences.isDeepNightEnabled(FLockerApp.appContext) && GlobalParam.isWallpaperSet
                    || FlockerUtils.isLowStorage() && FlockerPreferences.isCloseSoundEnabled(FLockerApp.appContext)) {
                if (AppFeatures.DEBUG_LOG) {
                    FileLogger.info("FL.Media", "mPlayer isAvoidDisturb:"
                            + FlockerPreferences.isDeepNightEnabled(FLockerApp.appContext) + ",sIsDeepNight:"
                            + GlobalParam.isWallpaperSet + ",isBatteryLow:"
                            + FlockerUtils.isLowStorage() + ",isCloseMediaOnLowBattery:"
                            + FlockerPreferences.isCloseSoundEnabled(FLockerApp.appContext)
                    );
                }
                return;
            }

            if (AppFeatures.DEBUG_LOG) {
                FileLogger.info("FL.Media", "mPlayer mIsReady " + prepared + ", isPlayEnd: " +
                        playEnded);
            }
            // stop() clears restartPending, so the flag must be set after it and before reload();
            // onPrepared() then seeks to 0 and starts.
            if (!prepared || playEnded) {
                stop();
                restartPending = true;
                reload();
            } else {
                player.start();
                if (isDiy && usingDiyFile) {
                    scheduleVolumeFade();
                }
            }
            playEnded = false;

            if (AppFeatures.DEBUG_LOG) {
                FileLogger.info("FL.Media", "mPlayer end...");
            }
            retryCount = 0;
        } catch (Exception e) {
            e.printStackTrace();

            if (AppFeatures.DEBUG_LOG) {
                FileLogger.logError("Media play() err:" + filePath);
                FileLogger.error(e);
            }
            // Each failure triggers another reload, up to 30 in a row; a 31st consecutive failure
            // reloads nothing until a success or stop() resets the counter.
            if (filePath != null) {
                if (++retryCount <= 30) {
                    reload();
                }
            }
        }
    }

    /**
     * Hands the current player to the shared DaemonPool with the start time as label and 2500 ms
     * as the delay before VolumeFadeTask begins lowering the volume; the pool is created on first
     * use.
     */
    private void scheduleVolumeFade() {
        TaskArgs args = new TaskArgs();
        args.payload = player;
        args.label = System.currentTimeMillis();
        args.priority = 2500;

        if (GlobalParam.cachePool == null) {
            GlobalParam.cachePool = new DaemonPool(1, 6);
        }
        GlobalParam.cachePool.submit(args, null, new VolumeFadeTask(this));
    }

    public final void stop() {

        try {
            prepared = false;
            retryCount = 0;
            restartPending = false;

            // Only a player that has not already ended is torn down; afterwards playEnded becomes
            // true except when a DIY user file was playing.
            if (!playEnded && player != null) {
                if (player.isPlaying())
                    player.stop();
                player.reset();
                player.release();
                player = null;

                if (!isDiy || !usingDiyFile) {
                    playEnded = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void destroy() {
        if (AppFeatures.DEBUG_LOG) {
            FileLogger.info("FL.Media", "onDestroy Media:" + isDiy
                    + " ,mMediaFilePath:" + filePath);
        }

        stop();
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        try {
            // The player may have been released since preparation was queued, and then there is
            // nothing to start.
            if (player == null) return;

            prepared = true;
            if (restartPending) {
                try {
                    player.seekTo(0);
                } catch (IllegalStateException ignored) {
                    // seekTo失败时直接start
                }
                player.start();
                if (isDiy && usingDiyFile) {
                    scheduleVolumeFade();
                }
            }

            restartPending = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
