/*
 * A static two-slot queue for font downloads. queueDownload adds a name only if it is neither
 * queued nor running and then calls startNextTask. That method launches a TypefaceDownloadTask
 * thread while fewer than two are active, registering it in activeTasks until finishTask removes
 * it. Each task calls startNextTask again when it finishes, which drains the queue one slot at a
 * time. pendingEntries maps keys to null values through addEntry.
 */
package com.brilezo.lock.diyscence1;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class DiyTypefaceLoader {
	private static HashMap<String, TypefaceEntry> pendingEntries;
	static FontDownloadListener listener;
	private static HashMap<String, TypefaceDownloadTask> activeTasks;
	private static boolean loadingPaused;
	private static ArrayList<String> pendingNames;
	
	static {
		pendingEntries = new HashMap<String, TypefaceEntry>();
		pendingNames = new ArrayList<String>();
		activeTasks = new HashMap<String, TypefaceDownloadTask>(2);
	}

	public static void setListener(FontDownloadListener listener) {
		DiyTypefaceLoader.listener = listener;		
	}

	public static synchronized void addEntry(String key) {
		pendingEntries.put(key, null);
	}

	public static synchronized void removeEntry(String key) {
		pendingEntries.remove(key);
	}

	static synchronized void startNextTask() {		
		// Nothing starts with no network, or when the wifi-only preference is on and wifi is not
		// connected; queued names stay until a later call.
		if (!AppUtils.isNetworkAvailable(FLockerApp.appContext) || (!AppUtils.isWifiConnected(FLockerApp.appContext) && FlockerPreferences.isConnectByWifi(FLockerApp.appContext))) {
			loadingPaused = true;
			return;
		}
		
		// At most two downloads run at once, and extra names wait in pendingNames.
		if (activeTasks.size() >= 2)
			return;
		
		if (pendingNames.size() > 0) {
			// Names are started in the order they were queued.
			String fontName = pendingNames.remove(0);
			TypefaceDownloadTask task = new TypefaceDownloadTask(fontName);
			activeTasks.put(fontName, task);
			
			Thread thread = new Thread(task, "DownTypefaceImage");
			thread.start();
		}
	}

	public static synchronized void queueDownload(String fontName) {
		if (!pendingNames.contains(fontName) && !activeTasks.containsKey(fontName)) {
			pendingNames.add(fontName);
			startNextTask();
		} else {
			if(AppFeatures.debugLog)
				FileLogger.debug("http","addDiySceneEleDown wait to down or is dowing the resid:" + fontName);
		}
	}

	static synchronized TypefaceEntry getEntry(String key) {
		return pendingEntries.get(key);
	}

	static synchronized void finishTask(String key) {
		// Runs under the class lock as well as the map's own lock.
		synchronized (activeTasks) {
			if (activeTasks.size() > 0) {
				activeTasks.remove(key);
			}
		}
	}
}
