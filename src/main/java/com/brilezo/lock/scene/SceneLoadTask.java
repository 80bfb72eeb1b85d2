/*
 * Loads the lock scene for LockSceneMode and sets the mode's state from the result. loadScene, run
 * by doInBackground, switches to the scene for GlobalParam.pageCount and copies its edit flag and
 * scape mode into the owner. It then resets the owner's load bookkeeping, sends a tick and loads
 * the scene root, logging timings against the two timestamps it stores. onPostExecute sets state 1
 * only when loading returned true and the owner has not flagged lastSceneFailed; otherwise it sets
 * state 4.
 */
package com.brilezo.lock.scene;

import java.util.ArrayList;

import com.brilezo.lock.blur.GaussBlur;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.graphics.gl10.app.AppManager;
import com.telmerex.lib.log.FileLogger;

final class SceneLoadTask extends TaskExecutor {
	final LockSceneMode owner;

	
	public SceneLoadTask(LockSceneMode lockSceneMode) {
		owner = lockSceneMode;
	}

	/**
	 * Returns FALSE when cancelled, when switchScene gives no holder, or on any exception. The zip
	 * file is closed on every exit except the cancellation check, which returns before the try.
	 */
	private Boolean loadScene() {
		if (isCancelled()) {
			return Boolean.FALSE;
		}
		try {
			owner.lastTouchTime = System.currentTimeMillis();
			owner.sceneHolder = owner.switchScene(GlobalParam.pageCount);
			if (owner.sceneHolder == null) {
				return Boolean.FALSE;
			}
			SceneResources.logRunTime("准备资源总用时 = ", owner.lastTouchTime);
			owner.lastShowTime = System.currentTimeMillis();
			owner.diyDirty = owner.sceneHolder.sceneRoot.isEdit();
			owner.layerOffset = owner.sceneHolder.sceneRoot.getScapeMode();
			owner.loadStep = 0;

			if (owner.loadedContainers != null)
				owner.loadedContainers.clear();
			else
				owner.loadedContainers = new ArrayList<>();

			// The tick uses GlobalParam.notifyStyle when it is positive, otherwise 40.
			if (AppManager.getInstance() != null)
				AppManager.getInstance().sendTick(GlobalParam.notifyStyle > 0 ? GlobalParam.notifyStyle : 40L);
			
			GaussBlur.setCustomName(false);
			GaussBlur.setFlag(false);

			LockSceneMode.loadScene(owner, owner.sceneHolder.sceneRoot);
			
			SceneResources.logRunTime("加载资源用时 = ", owner.lastShowTime);
			return Boolean.TRUE;
		} catch (Exception e) {
			FileLogger.error("FL.CLockScenceMode", "ReadLoadWorkerTask loadBin failed," +
					"mStep :" + owner.loadStep + " e : " + e);
			return Boolean.FALSE;
		} finally {
			SceneResources.closeZipFile();
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return loadScene();
	}

	@Override
	protected final void onPostExecute(Object value) {
		Boolean result = (Boolean) value;
		try {
			// result is unboxed safely, since loadScene only ever returns Boolean.TRUE or
			// Boolean.FALSE.
			if (result && !owner.lastSceneFailed) {
				owner.setState((byte) 1);
			} else {
				StatisticsReporter.logCausedBy("loadElement error load to default scene");
				owner.setState((byte) 4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
