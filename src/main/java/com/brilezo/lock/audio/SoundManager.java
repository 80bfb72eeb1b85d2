/*
 * Loads short sound effects into one shared SoundPool and plays them by file name or by load
 * index. acquire() and release() reference-count one static instance; the last release unloads the
 * sounds and drops the instance, so later acquire() calls build a new one. Empty names and failed
 * assets still take an index holding -1, keeping indices in load order.
 */
package com.brilezo.lock.audio;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.util.SparseArray;

import com.brilezo.lock.resource2.SceneResources;
import com.telmerex.flocker.FLockerApp;

import java.io.IOException;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public final class SoundManager {
	public static SoundManager instance = null;

	/**
	 * Maps each original, unresolved name to its index; a repeated name points to its latest
	 * index.
	 */
	private HashMap<String, Integer> soundIds = new HashMap<String, Integer>();
	private int soundCount = 0;
	
	private int refCount = 0;

	/**
	 * Up to 12 sounds can play at once, on the music stream.
	 */
	private SoundPool soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 100);
		
	private SparseArray<Integer> streamIds = new SparseArray<Integer>();  //key为内部流水号，value为soundpool返回的id


	private SoundManager() {
	}
	
	public static SoundManager acquire() {
		if (instance == null) instance = new SoundManager();
		instance.refCount++;
		return instance;
	}
	
	/**
	 * Returns the SoundPool sound id for an index, or -1 for an unknown index or an empty or
	 * failed entry.
	 */
	public final int getStreamId(int index) {
		if (streamIds.get(index) == null) {
			return -1;
		}
		return streamIds.get(index);
	}
	
	public final void loadSound(long sceneId, String fileName, boolean isBackground, String category) {

		if (TextUtils.isEmpty(fileName)) { //空文件名占一个-1的位置
			streamIds.append(soundCount++, -1);
			return;
		}
		soundIds.put(fileName, soundCount);

		// Names starting with "Scene1" are used as given; others are resolved against the scene,
		// by category for background sounds.
		if (!fileName.startsWith("Scene1")) {
			if (isBackground) {
				fileName = SceneResources.resolveMediaPath(sceneId, category, fileName);
			} else {
				fileName = SceneResources.getMediaPath(sceneId, fileName);
			}
		}
		
		if (fileName.charAt(0) == '/') {
			int sfxId = soundPool.load(fileName, 0);
			streamIds.append(soundCount++, sfxId);
		} else {
			try {
				AssetFileDescriptor assetFileDescriptor = FLockerApp.appContext.getAssets().openFd(fileName);
				int sfxId;
				try {
					sfxId = soundPool.load(assetFileDescriptor, 0);
				} finally {
					assetFileDescriptor.close();
				}
				streamIds.append(soundCount++, sfxId);
			} catch (IOException e) {
				e.printStackTrace();
				streamIds.append(soundCount++, -1);
			}
		}
	}

	public final void loadSounds(long sceneId, String[] soundFileNames, boolean isBackground, String category) {
		if (soundFileNames != null) {
			for (String fileName : soundFileNames) {
				loadSound(sceneId, fileName, isBackground, category);
			}
		}
	}
	
	public final void play (String fileName) {
		int index = soundIds.get(fileName);
		if (index >= 0) playById(index);
	}

	public final void playById (int index) {
		int streamId = streamIds.get(index);
		if (streamId >= 0) {
			// Plays once at full left and right volume, priority 0, no loop, normal rate.
			soundPool.play(streamId, 1, 1, 0, 0, 1);
		}
	}
	
	public final void release() {
		instance.refCount--;
		if (instance.refCount == 0) unloadAll();
	}
		
	public final void unloadAll() {
		try {
			for (int i = 0; i < streamIds.size(); i++) {
				if (streamIds.get(i) > 0) soundPool.unload(streamIds.valueAt(i));
			}
			soundPool.release();
		} catch (Exception e) {
		}

		// Clearing the static instance means the next acquire() builds a fresh pool.
		refCount = 0;
		soundIds.clear();
		soundIds = null;
		instance = null;
	}
}
