/*
 * Loads DIY scene configurations for one category from a content provider on a background thread
 * and hands them to a DiyConfigListCallback in batches. start records the category and refresh
 * flag, marks the loader busy and spawns a thread running run; cancel sets a flag that the cursor
 * loops and the closing callbacks check. run first reads rows whose resstate is "1" or "2" and
 * passes them to onLoaded. If a refresh was requested, it then reads rows with any other resstate
 * and passes them to onUpdated. It ends with onEmpty.
 */
package com.brilezo.lock.diy;

import android.database.Cursor;

import com.google.gson.Gson;
import com.brilezo.lock.diyscence1.DiyConfigListCallback;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.provider.DiyResConfigContract;
import com.telmerex.lib.locker.object.json.JsonDiyConfig;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.List;

public final class DiySceneDataLoader implements Runnable {
	private String sceneCategory;
	private DiyConfigListCallback listener;
	private int batchSize;
	private boolean cancelled;
	private boolean loading;
	private boolean refreshFromCache;

	public final void clearListener() {
		this.listener = null;
	}

	public final void setListener(DiyConfigListCallback listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing while a load is running or when no listener is set. loading is set here, before
	 * the new thread starts.
	 */
	public final void start(boolean refreshCache, String sceneCategory) {
		if (this.loading || this.listener == null) {
			return;
		}

		this.cancelled = false;
		this.sceneCategory = sceneCategory;
		// Fixed at 50 on every start. For example, 120 matching rows give onLoaded calls of 50, 50
		// and then 20 once the cursor is exhausted.
		this.batchSize = 50;
		this.refreshFromCache = refreshCache;
		this.loading = true;
		new Thread(this, "DiyNewSceneDataLoad").start();
	}

	public final void cancel() {
		this.cancelled = true;
	}

	public final boolean isLoading() {
		return this.loading;
	}

	public final void run() {
		Cursor cursor = null;
		// Cleared in finally whatever happens, so start can launch a new run only after this one
		// returns or throws.
		this.loading = true;
		try {
			if (AppFeatures.debugLog)
				FileLogger.debug("msg", "DiyNewSceneDataLoad run ... ");
			String[] projection = new String[1];
			projection[0] = "content";
			String[] selectionArgs = new String[3];
			selectionArgs[0] = "1";
			selectionArgs[1] = "2";
			selectionArgs[2] = this.sceneCategory;
			cursor = FLockerApp.appContext.getContentResolver().query(DiyResConfigContract.contentUri, projection,
					"( resstate =? OR resstate =? ) AND category_code =? ", selectionArgs, "updatetime ASC ");
			if (AppFeatures.debugLog)
				FileLogger.debug("msg", "DiyNewSceneDataLoad new... " + this.sceneCategory);
			// An empty result reports isAfterLast on a fresh cursor, so nothing is parsed and no
			// batch is sent.
			if ((cursor == null) || (cursor.isAfterLast())) {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} else {
				List loadedConfigs = new ArrayList();
				Gson gson = new Gson();
				int i = 0;
				// Cancellation is checked before each row, and once cancelled, the partial batch
				// still held is not delivered.
				while (cursor.moveToNext() && !this.cancelled) {
					loadedConfigs.add(gson.fromJson(cursor.getString(0), JsonDiyConfig.class));
					if (AppFeatures.debugLog)
						FileLogger.debug("msg", "DiyNewSceneDataLoad records1.ele:"
								+ ((JsonDiyConfig) loadedConfigs.get(-1 + loadedConfigs.size())).getName());
					i += 1;
					if (i == this.batchSize) {
						// The same list instance is passed each time and cleared right after the
						// call, so a listener must copy any entries it keeps.
						this.listener.onLoaded(loadedConfigs);
						loadedConfigs.clear();
						i = 0;
					}
				}
				if (AppFeatures.debugLog)
					FileLogger.debug("msg", "DiyNewSceneDataLoad records1:" + loadedConfigs.size());
				if ((!this.cancelled) && (loadedConfigs.size() > 0))
					this.listener.onLoaded(loadedConfigs);
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
			// The second pass runs even when the first query found no rows, but never after a
			// cancel.
			if (refreshFromCache && !cancelled) {
				String updateProjection[] = new String[1];
				updateProjection[0] = "content";
				String[] updateSelectionArgs = new String[3];
				updateSelectionArgs[0] = "1";
				updateSelectionArgs[1] = "2";
				updateSelectionArgs[2] = sceneCategory;
				// Selects the rows the first query excluded, in the same updatetime order, with
				// the same batching.
				cursor = FLockerApp.appContext.getContentResolver().query(DiyResConfigContract.contentUri, updateProjection, "resstate !=? AND resstate !=? AND category_code =? ", updateSelectionArgs, "updatetime ASC ");
				if ((cursor == null) || (cursor.isAfterLast())) {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				} else {
					ArrayList<JsonDiyConfig> updatedConfigs = new ArrayList<JsonDiyConfig>();
					Gson updateGson = new Gson();
					int j = 0;
					while (cursor.moveToNext() && !cancelled) {
						updatedConfigs.add(updateGson.fromJson(cursor.getString(0), JsonDiyConfig.class));
						if (AppFeatures.debugLog)
							FileLogger.debug("msg", "DiyNewSceneDataLoad records2.ele:" + updatedConfigs.get(-1 + updatedConfigs.size()).getName());
						j++;
						if (j == batchSize) {
							listener.onUpdated(updatedConfigs);
							updatedConfigs.clear();
							j = 0;
						}
					}
					if (AppFeatures.debugLog)
						FileLogger.debug("msg", "DiyNewSceneDataLoad records2:" + updatedConfigs.size());
					if ((!this.cancelled) && (updatedConfigs.size() > 0))
						this.listener.onUpdated(updatedConfigs);
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}
			}
			// Reached on every uncancelled run without an exception, whether or not any batches
			// were sent, so it marks the end of loading.
			if (!this.cancelled)
				this.listener.onEmpty();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.loading = false;
			// Closes a cursor left open when an exception interrupted a loop.
			if (cursor != null)
				cursor.close();
		}

	}

}
