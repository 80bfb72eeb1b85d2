/*
 * Queues scene downloads, caps them at two running "1005" tasks at a time, keeps per-scene retry
 * records, and drives Wi-Fi auto-update and the TaskLifeService lifecycle. startDownScene,
 * startAutoUpdate and resumeScenes all go through enqueueScene, which builds a DownloadSceneTask
 * and passes it to addTask. When a task ends, onTaskFinished calls runNextDownload, which starts
 * waiting tasks, then auto-update, then resumeScenes. downloadTasks holds every queued task, and
 * runningTasks holds the executing ones. sceneTasks holds retry records keyed by scene id. The
 * instance is a lazy singleton that release tears down, so a later getInstance builds a new one.
 */
package com.brilezo.lock.resource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.SparseArray;

import com.brilezo.lock.R;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.service.TaskLifeService;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.brilezo.lock.sync.SceneLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ResTaskManager implements TaskListener {
	private static ResTaskManager instance;
	/**
	 * Scene ids eligible for Wi-Fi auto-update; created by the first setAutoUpdateIds call and
	 * used as its own lock.
	 */
	public ArrayList<Integer> autoUpdateIds;
	/**
	 * Ids that startAutoUpdate has already enqueued, so none is enqueued twice until it is paused
	 * or removed.
	 */
	private ArrayList<Integer> indoingUpdateIds;
	SceneLoader sceneLoader;
	private HashMap<Integer, Integer> sceneModes = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> sceneStates = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> sceneCounts = new HashMap<Integer, Integer>();
	/**
	 * Retry records keyed by scene id: status counts backend retries, and lastUpdate holds off
	 * re-enqueueing for 15000 ms.
	 */
	public SparseArray<SceneInfo> sceneTasks = new SparseArray<SceneInfo>();
	private BroadcastReceiver configReceiver = new SceneConfigReceiver(this);
	DockLockHelper sceneStore;

	ProgressListener listener;

	List<ResourceTask> downloadTasks;

	private HashMap<String, ResourceTask> taskMap;

	List<ResourceTask> runningTasks;

	public ResTaskManager() {
		sceneStore = new DockLockHelper(FLockerApp.appContext);
		downloadTasks = new ArrayList<ResourceTask>();
		taskMap = new HashMap<String, ResourceTask>();
		runningTasks = new ArrayList<ResourceTask>();
		// Without an app context no receiver is registered; registration failures are ignored.
		if (FLockerApp.appContext != null) {
			IntentFilter filter = new IntentFilter(
					"com.brilezo.lock.sceneconfig.change");
			try {
				FLockerApp.appContext.registerReceiver(configReceiver, filter);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Non-positive ids give null; for example, id 7 loads "/DockLock_Full/SceneData/scene7.ini".
	 */
	public static final IniScene sceneFile(int id) {
		return id <= 0 ? null : IniScene
				.loadFile(String.format("/DockLock_Full/SceneData/scene%1$s.ini", Integer.valueOf(id)));
	}

	public static String sceneFileName(long id) {
		return "scene" + id + ".ini";
	}

	/**
	 * A task is created only when storage is available and none exists for this id, yet the
	 * progress state is set to 1 either way. The retry record is updated even when storage is
	 * missing, and the service is started if it is stopped.
	 */
	private void enqueueScene(int id, Callback task, boolean fromBackend) {
		if (FlockerUtils.isStorageAvailable()) {
			try {
				if (AppFeatures.debugLog) {
					FileLogger
							.info("FL.ResTaskManager",
									"addDownSceneListTask......." + id);
				}
				int sid = id;
				if (!hasTask(sid)) {
					DownloadSceneTask t = new DownloadSceneTask(this, "1005");
					t.setSceneId(sid);
					t.setCallback(task);
					addTask(t);
				}
				SceneDatabase.setSceneProgressState(FLockerApp.appContext,
						sid, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			DialogHelper.showToastResource(FLockerApp.appContext,
					R.string.download_not_sd);
		}
		try {
			SceneInfo st = sceneTasks.get(id);
			if (st != null) {
				// A user request resets the retry count to 0. Backend retries count up: a record
				// at 9 goes to 10, and the next backend call deletes it, so resumeScenes stops
				// retrying that scene.
				if (!fromBackend) {
					st.status = 0;
					st.lastUpdate = System.currentTimeMillis();
				} else if (st.status < 10) {
					st.status++;
					st.lastUpdate = System.currentTimeMillis();
				} else {
					sceneTasks.delete(id);
				}
			} else {
				st = new SceneInfo();
				st.id = id;
				st.status = 1;
				st.lastUpdate = System.currentTimeMillis();
				st.task = task;
				sceneTasks.put(id, st);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TaskLifeService.isStopped()) {
			TaskLifeService.start(FLockerApp.appContext);
		}
	}

	/**
	 * Every task joins downloadTasks and gets its priority flag set. A "1005" task that arrives
	 * while two are running stays queued unexecuted until runNextDownload or updateTaskStates
	 * starts it. Tasks with other names execute at once.
	 */
	private synchronized void addTask(ResourceTask task) {
		downloadTasks.add(task);
		sceneStore.setBool(task.getPriority(), true);
		if (task.getName().equals("1005")) {
			if (runningTasks.size() >= 2) {
				return;
			}
			runningTasks.add(task);
		}
		task.execute();
	}

	/**
	 * Linear scan that compares only DownloadSceneTask entries by scene id.
	 */
	private boolean hasTask(long id) {
		boolean has = false;
		for (ResourceTask task : downloadTasks) {
			if (task instanceof DownloadSceneTask) {
				if (((DownloadSceneTask) task).getSceneId() == id) {
					has = true;
					break;
				}
			}
		}
		return has;
	}

	/**
	 * Synchronized so concurrent first calls share one instance; release nulls it, so the next
	 * call creates a fresh manager.
	 */
	public static synchronized ResTaskManager getInstance() {
		if (instance == null) {
			instance = new ResTaskManager();
		}
		return instance;
	}

	@Override
	public final synchronized void onTaskFinished(ResourceTask task) {
		if (task.isEnabled()) {
			if (task.getName().equals("1005")) {
				downloadTasks.remove(task);
				runningTasks.remove(task);
			}
		} else {
			if (task.getName().equals("1005")) {
				runningTasks.remove(task);
			}
			downloadTasks.remove(task);
			sceneStore.setBool(task.getPriority(), false);
		}
		runNextDownload();
	}

	/**
	 * Drops tasks running longer than 900000 ms (15 minutes), using the iterator's remove so the
	 * loop over downloadTasks stays valid.
	 */
	private synchronized void removeExpiredTasks() {
		try {
			if (downloadTasks != null && downloadTasks.size() > 0) {
				for (Iterator<ResourceTask> it = downloadTasks.iterator(); it.hasNext();) {
					ResourceTask task = it.next();
					if (task.isRunning()
							&& task.getElapsedTime() > 900000L) {
						task.setRunning(false);
						taskMap.remove(task.getName());
						it.remove();
						runningTasks.remove(task);
						sceneStore.setBool(task.getPriority(), false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * The first call copies the list. Later calls remove every incoming id and then append, so
	 * existing [3,5] merged with [5,8] gives [3,5,8].
	 */
	public final void setAutoUpdateIds(ArrayList<Integer> autoIds) {
		try {
			if (autoUpdateIds == null) {
				autoUpdateIds = new ArrayList<Integer>();
				synchronized (autoUpdateIds) {
					autoUpdateIds.addAll(autoIds);
				}

			} else {
				synchronized (autoUpdateIds) {
					int s = autoIds.size();
					for (int i = 0; i < s; i++) {
						removeIdFromAutoUpdate(autoIds.get(i));
					}
					autoUpdateIds.addAll(autoIds);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void pauseIndoingUpdates() {
		try {
			if (indoingUpdateIds != null && indoingUpdateIds.size() > 0) {
				synchronized (indoingUpdateIds) {
					// Iterates over a copy because pauseDownScene leads through runNextDownload to
					// startAutoUpdate, which can add to this same list on this thread.
					for (Integer id : new ArrayList<Integer>(indoingUpdateIds)) {
						pauseDownScene(id.intValue());
					}
					indoingUpdateIds.clear();	
				}
				
			}
		} catch (Exception e) {
		}
	}
	
	private void removeIdFromAutoUpdate(int id) {
		if (autoUpdateIds != null) {
			try {
				synchronized (autoUpdateIds) {
					// Removes every occurrence of the id, not just the first.
					for (Iterator<Integer> it = autoUpdateIds.iterator(); it.hasNext();) {
						Integer aid = it.next();
						if (aid.intValue() == id) {
							try {
								it.remove();
								
							} catch (Exception e) {

							}
						}
					}
					if (AppFeatures.debugLog) {
						FileLogger.debug("FL.ResTaskManager",
								"autoupdate removeIdInAutoUpdateList size "
										+ autoUpdateIds.size());
					}
				}
				
			} catch (Exception e) {

			}

		}
	}

	/**
	 * The in-progress list is cleared of the id only when the auto-update list exists.
	 */
	public final void removeFromUpdateLists(int id) {
		if (autoUpdateIds != null) {
			removeIdFromAutoUpdate(id);
			removeIdIndoingUpdate(id);
		}
	}

	public final void removeIdIndoingUpdate(int id) {
		if (indoingUpdateIds != null) {
			try {
				synchronized (indoingUpdateIds) {
					for (Integer aid : indoingUpdateIds) {
						if (aid.intValue() == id) {
							try {
								indoingUpdateIds.remove(aid);
							} catch (Exception e) {

							}
						}
					}
					if (AppFeatures.debugLog) {
						FileLogger.debug("FL.ResTaskManager",
								"autoupdate removeIdIndoingUpdateList size "
										+ indoingUpdateIds.size());
					}
				}
				
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Needs the preference enabled, a non-empty id list and Wi-Fi. An id whose retry record is
	 * under 15000 ms old is not added to indoingUpdateIds, so a later call picks it up again.
	 */
	public final void startAutoUpdate() {
		SharedPreferences prefs = FlockerUtils
				.getPrefs(FLockerApp.appContext);
		boolean autoUpdate = prefs.getBoolean("prefs_wifiautoupdate_enabled",
				false);
		if (autoUpdateIds != null && autoUpdateIds.size() > 0 && autoUpdate) {
			if (AppUtils.isWifiConnected(FLockerApp.appContext)) {
				try {
					if (indoingUpdateIds == null) {
						indoingUpdateIds = new ArrayList<Integer>();
					}
					synchronized (autoUpdateIds) {
						for (Integer aid : autoUpdateIds) {
							int id = aid.intValue();
							boolean hasId = false;
							for (Integer updateId : indoingUpdateIds) {
								if (updateId.intValue() == id) {
									hasId = true;
									break;
								}
							}
							// only the first id not yet being updated is handled per call
							if (!hasId) {
								SceneInfo t = sceneTasks.get(id);
								if (t == null || System.currentTimeMillis()
										- t.lastUpdate > 15000) {
									enqueueScene(id, null, true);
									indoingUpdateIds.add(id);
								}
								break;
							}
						}
					}
				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * Mode is stored under key 110000 + id and state under 100000 + id; for example, id 42 uses
	 * 110042 and 100042. Both are also cached in memory.
	 */
	public final void saveSceneFlags(int id, int state, int mode) {
		ResTaskManager.getInstance().sceneStore
				.setInt(110000 + id, mode);
		ResTaskManager.getInstance().sceneStore
				.setInt(100000 + id, state);
		sceneStates.put(Integer.valueOf(id), Integer.valueOf(state));
		sceneModes.put(Integer.valueOf(id), Integer.valueOf(mode));
	}

	/**
	 * Starts queued, idle "1005" tasks while fewer than two run. Auto-update always runs
	 * afterwards. Stale retry records are resumed only when records exist and a slot is free.
	 */
	final void runNextDownload() {
		if (AppFeatures.debugLog) {
			FileLogger.debug("FL.ResTaskManager", "chechRunNextDown :"
					+ downloadTasks.size() + ", " + runningTasks.size());
		}
		for (ResourceTask task : downloadTasks) {
			if (task.getName().equals("1005")) {
				if (runningTasks.size() < 2) {
					if (!task.isRunning()) {
						runningTasks.add(task);
						task.execute();
					}
				}
			}
		}
		if (sceneTasks.size() > 0
				&& runningTasks.size() < 2) {
			startAutoUpdate();
			resumeScenes(FLockerApp.appContext);
		} else {
			startAutoUpdate();
		}
	}
	
	/**
	 * Hands the work to a SceneDeleteTask on a new thread so the caller does not block.
	 */
	public final void loadSceneAsync(int id, boolean checkDelete,
			CompletionListener l) {
		(new Thread(new SceneDeleteTask(this, id, checkDelete, l))).start();
	}

	/**
	 * For each record idle longer than 15000 ms, reads its ini file. A processState other than "5"
	 * re-enqueues that scene and ends the loop, so at most one scene is resumed per call. A
	 * processState of "5" removes the record instead.
	 */
	public final void resumeScenes(Context context) {
		try {
			if (sceneTasks.size() > 0
					&& runningTasks.size() < 2) {
				synchronized (sceneTasks) {
					if (AppUtils.isNetworkAvailable(context)) {
						int l = sceneTasks.size();
						for (int i = 0; i < l; i++) {
							SceneInfo st = sceneTasks.valueAt(i);
							if (System.currentTimeMillis() - st.lastUpdate > 15000) {
								IniScene s = IniScene
										.loadFile("/DockLock_Full/SceneData/"
												+ ResTaskManager
														.sceneFileName(st.id));
								String processState = s.getValue(
										"processState", "0");

								if (!"5"
										.equals(processState)) {
									enqueueScene(st.id, st.task, true);
									break;
								} else {
									removeSceneTask(PackageUtils.parseInt(s
											.getValue("sceneId")));
									// Removal shifts the later records down. For example, removing
									// index 2 of 4 leaves 3, and valueAt(2) differs, so i drops to
									// 1 and the loop revisits index 2.
									l = sceneTasks.size();
									if (i >= l || sceneTasks.valueAt(i) != st) {
										i--;
									}
									s.clearEntries();
									s.clearEntries();
								}
							}
						}
					}
				}

			}
			// With no records left, the background service is stopped.
			if (sceneTasks.size() == 0 && !TaskLifeService.isStopped()) {
				TaskLifeService.stop(FLockerApp.appContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns whether any task was running before expired tasks were purged. It then starts idle
	 * tasks: "1005" ones within the two-slot cap, others without a limit. Any exception makes it
	 * return false.
	 */
	public final boolean updateTaskStates() {
		boolean b = false;
		try {
			boolean running = false;

			if (downloadTasks != null && downloadTasks.size() > 0) {
				for (ResourceTask task : downloadTasks) {
					if (task.isRunning()) {
						running = true;
						break;
					}
				}
			}
			b = running;
			if (b) {
				removeExpiredTasks();
			}
			for (ResourceTask task : downloadTasks) {
				if (task.getName().equals("1005")) {
					if (runningTasks.size() < 2) {
						if (!task.isRunning()) {
							runningTasks.add(task);
							task.execute();
						}
					}
				} else {
					if (!task.isRunning()) {
						task.execute();
					}
				}
			}
		} catch (Exception e) {
			b = false;
		}
		return b;
	}

	public final DockLockHelper getSceneStore() {
		return sceneStore;
	}

	/**
	 * Drops the retry record, then removes and stops every queued task for this scene; every entry
	 * is cast to DownloadSceneTask. It then sets the progress state to 5 and calls runNextDownload
	 * to use the freed slot.
	 */
	public final void pauseDownScene(int sceneId) {
		try {
			if (AppFeatures.debugLog) {
				FileLogger.debug("FL.ResTaskManager", "pauseDownScene sceneId "
						+ sceneId);
			}
			removeSceneTask(sceneId);
			ResourceTask temp = null;
			if (downloadTasks == null || downloadTasks.size() == 0) {
				FileLogger.debug("FL.ResTaskManager",
						"taskList  =================taskList null=============");
			} else {
				for (Iterator<ResourceTask> i = downloadTasks.iterator(); i
						.hasNext();) {
					ResourceTask task = i.next();
					DownloadSceneTask dTask = (DownloadSceneTask) task;
					int id = dTask.getSceneId();
					if (id == sceneId) {
						i.remove();
						runningTasks.remove(task);
						temp = task;
						downloadTasks.remove(temp);
						sceneStore.setBool(temp.getPriority(), false);
						dTask.stop();
					}
				}
			}

			SceneDatabase.setSceneProgressState(FLockerApp.appContext,
					sceneId, 5);
			runNextDownload();
			if (AppFeatures.debugLog) {
				FileLogger.debug("FL.ResTaskManager", "pauseDownScene end.... ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void startDownScene(final int id) {
		enqueueScene(id, null, false);
	}

	/**
	 * Calls doWork on each queued task before clearing the list. Nulling instance makes
	 * getInstance build a fresh manager, and unregister failures are ignored.
	 */
	public final void release() {
		if (sceneStore != null) {
			sceneStore.release();
		}
		sceneStore = null;
		if (taskMap != null) {
			taskMap.clear();
			taskMap = null;
		}

		if (downloadTasks != null) {
			for (ResourceTask t : downloadTasks) {
				t.doWork();
			}
			downloadTasks.clear();
			downloadTasks = null;
		}

		instance = null;
		try {
			if (FLockerApp.appContext != null) {
				FLockerApp.appContext.unregisterReceiver(configReceiver);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Stops the service only when no retry records remain and no auto-update ids are pending.
	 */
	public final void removeSceneTask(int id) {
		try {
			if (sceneTasks != null) {
				synchronized (sceneTasks) {
					sceneTasks.delete(id);
					if (AppFeatures.debugLog) {
						FileLogger.debug("FL.ResTaskManager", "从场景缓冲下载列表中移除场景:"
								+ id);
					}
					if (sceneTasks.size() == 0
							&& (autoUpdateIds == null || autoUpdateIds.size() == 0)
							&& !TaskLifeService.isStopped()) {
						TaskLifeService.stop(FLockerApp.appContext);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes a leftover scene0.ini, then reconciles provider rows with file and queue state. The
	 * cursor is read by column indices 1, 24 and 25. Finally, records whose file shows
	 * processState "0" are set back to progress state 1, the same value enqueueScene sets.
	 */
	public final void cleanupSceneFiles() {
		try {
			try {
				if (FlockerUtils.isStorageAvailable()) {
					File file = new File(GlobalParam.getStoragePath()
							+ "/DockLock_Full/SceneData/");
					// A missing SceneData directory ends the method before the provider is
					// queried.
					if (file.isDirectory() && file.exists()) {
						String name = ResTaskManager.sceneFileName(0);
						File ff = new File(GlobalParam.getStoragePath()
								+ "/DockLock_Full/SceneData/" + name);
						if (ff.exists()) {
							// The file is moved to a timestamped name first, so the original path
							// is freed even if the delete then fails.
							File fd = new File(
									ff.getAbsolutePath()
											+ System.currentTimeMillis());
							ff.renameTo(fd);
							fd.delete();
						}

					} else {
						return;
					}

				}

			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			Cursor c = null;
			try {
				c = FLockerApp.appContext.getContentResolver().query(
						NewSceneContract.contentUri, SceneDatabase.sceneColumns,
						null, null, null);
				if (c != null) {
					while (c.moveToNext()) {
						int state = c
								.getInt(24);
						int mark = c.getInt(25);
						int sceneId = c.getInt(1);
						if (state == 0) {
							if (mark != 0) {
								SceneDatabase.setSceneProgressState(
										FLockerApp.appContext, sceneId,
										0);
							}
						} else if (state == 4) {
							IniScene s = sceneFile(sceneId);
							if (s != null) {
								if ("1".equals(s.getValue(
										"sceneLocked", "0"))) {
									long time = PackageUtils.parseLong(s.getValue(
											"startLockTime", "0"));
									// release a scene lock held for more than six minutes
									if (System.currentTimeMillis() - time > 360000L) {
										// The lock is cleared by rewriting the ini fields; the
										// database is updated only if save succeeds, because an
										// IOException skips that call.
										s.setValue("sceneState", "1");
										s.setValue("processState", "0");
										s.setValue("sceneLocked", "0");
										s.setValue("sceneReady", "1");
										s.setValue("startLockTime", "0");
										try {
											s.save();
											SceneDatabase.updateSceneState(FLockerApp.appContext, sceneId, 1, 0);
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}

						} else if (mark != 0 && !hasTask(sceneId) && !isSceneQueued(sceneId)) {
							SceneDatabase.setSceneProgressState(
									FLockerApp.appContext, sceneId,
									0);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed on every path, including after a query exception.
				if (c != null) {
					c.close();
				}
			}

			int l = sceneTasks.size();
			if (l > 0) {

				synchronized (sceneTasks) {
					for (int i = 0; i < l; i++) {
						SceneInfo st = sceneTasks.valueAt(i);

						IniScene s = sceneFile(st.id);
						String processState = s.getValue(
								"processState", "0");
						if ("0".equals(processState)) {
							SceneDatabase.setSceneProgressState(
									FLockerApp.appContext, st.id,
									1);
						}

					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * indexOfKey returns a negative value for an absent key, so this holds only for ids with a
	 * retry record.
	 */
	public final boolean isSceneQueued(int id) {
		return (sceneTasks != null) && sceneTasks.indexOfKey(id) >= 0;
	}

	/**
	 * Returns 0 both when no running task matches and when the match has real zero progress.
	 */
	public final int getRunningProgress(int sceneId) {
		if (runningTasks != null) {
			for (ResourceTask tt : runningTasks) {
				final int id = ((DownloadSceneTask) tt).getSceneId();
				if (id == sceneId) {
					return (((DownloadSceneTask) tt).getProgress());
				}
			}
		}
		return 0;
	}

	/**
	 * @return the listener
	 */
	public final ProgressListener getListener() {
		return listener;
	}

}
