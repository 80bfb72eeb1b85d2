/*
 * Runs on the main pool when DiyItem.applyItem hands over an item that is not the current
 * selection. For the whole run it sets item.busy and host.showingTip and resets the engine
 * category. It then branches on host.folderType 3, 1, 2, 4 or 5. Most branches store resId and
 * binName only after the engine call succeeds, and mark the item state 4 when it fails. Afterwards
 * it closes the settings, reports a statistic and ticks the host items. An exception skips these
 * final steps, leaving busy and showingTip set.
 */
package com.brilezo.lock.diy;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.DiySprite;
import com.brilezo.lock.object.unlock.DiyUnlockObject;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.stats.StatisticsReporter;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.lib.log.FileLogger;

/**
 * Applies a confirmed item to the lock engine according to host.folderType, then persists and
 * reports it.
 */
final class ItemUseTask implements TaskHandler {
	final DiyItem item;

	ItemUseTask(DiyItem item) {
		this.item = item;
	}

	@Override
	public final void handle(TaskArgs args) {
		try {
			item.busy = true;
			item.host.showingTip = true;
			item.host.engine.setCategory((byte) -1);

			LockSettings set = new LockSettings();
			if (item.host.folderType == 3) {
				// Ids "0" and "1" pick the unlocked flag directly. Each applies only when it
				// differs from the current selection, so re-choosing it changes nothing beyond the
				// flag.
				if (item.resId.equals("0")) {
					item.host.unlocked = false;
					
					if (!item.host.selectedCode.equals(item.resId)) {
						item.host.engine.removeCenterElement();
						
						set.setResIdString(item.host.folderType, item.resId);
						set.setBinString(item.host.folderType,
								item.binName);

						item.host.selectedCode = item.resId;
						item.host.releaseItems();
						
						item.host.engine.hud.onResume();
						item.host.engine.releaseToolbar();
						item.host.saveUnlockEffect();
					}
					
				} else if (item.resId.equals("1")) {
					item.host.unlocked = true;
					
					if (!item.host.selectedCode.equals(item.resId)) {
						item.host.engine.removeCenterElement();
						
						set.setResIdString(item.host.folderType, item.resId);
						set.setBinString(item.host.folderType,
								item.binName);

						item.host.selectedCode = item.resId;
						item.host.releaseItems();
						
						item.host.engine.hud.onResume();
						item.host.engine.releaseToolbar();
						item.host.saveUnlockEffect();
					}
				} else if (item.host.engine.setDateDecor(item.resId,
						item.binName)) {
					item.host.unlocked = false;
					
					set.setResIdString(item.host.folderType, item.resId);
					set.setBinString(item.host.folderType,
							item.binName);
					
					item.host.selectedCode = item.resId;
					item.host.releaseItems();
					
					item.host.engine.hud.onResume();
					item.host.engine.releaseToolbar();
					item.host.saveUnlockEffect();
					
					GlobalParam.wallIdBase = item.resId;
					GlobalParam.deviceId = item.binName;
				}

			} else if (item.host.folderType == 1) {
				item.host.applyTimeDate(set, item.resId, item.binName);
			} else if (item.host.folderType == 2) {

				item.host.initTip();

				// Resets the level style keys before the clock element is replaced.
				WidgetListScene.applyLevelStyles(set,DiyUnlockObject.scaleKey,DiyUnlockObject.rotateKey,DiyUnlockObject.colorKey);
							
				// These two values are written before the engine call, so they are set even when
				// replaceClockElement fails.
				set.setLogoText2(item.resId);
				set.setResIdText(item.binName);
				if (item.host.engine.replaceClockElement()) {
					SceneCodeSettings si = new SceneCodeSettings(
							FLockerApp.appContext);
					SceneCodeSettings.setSceneCodeGuideFor(
							"", GlobalParam.pageCount,DiySceneDao
									.getSelectedCode(FLockerApp.appContext));
					si.close();

					item.host.unlocked = true;
					
					GlobalParam.themeIdBase = item.resId;
					item.host.engine.hud.onResume();
					item.host.engine.releaseToolbar();
					
					item.host.selectedCode = item.resId;
					item.host.releaseItems();
				} else {
					item.state = 4;
				}
			} else if (item.host.folderType == 4) {

				// Resets the sprite style keys that carry the _10001 suffix before the time
				// decoration is applied.
				WidgetListScene.applyLevelStyles(set,
						DiySprite.scaleKeyPrefix + "_10001",
						DiySprite.rotateKeyPrefix + "_10001",
						DiySprite.colorKeyPrefix + "_10001");

				if (item.host.engine.setTimeDecor(item.resId,
						item.binName)) {
					GlobalParam.fontIdBase = item.resId;
					GlobalParam.imei = item.binName;
					
					set.setResIdString(item.host.folderType, item.resId);
					set.setBinString(item.host.folderType,
							item.binName);
					
					item.host.selectedCode = item.resId;
					item.host.releaseItems();
				} else {
					item.state = 4;
				}
			} else if (item.host.folderType == 5) {

				int result;
				// A result of 100000 or more is an element id and is stored with the bin name. -1
				// marks the item as an error. -2 only refreshes the HUD and toolbar without
				// saving. Any other value changes nothing.
				if ((result = item.host.engine
						.addTextElement(item.resId, item.binName)) >= 100000) {
					GlobalParam.iconIdBase = item.resId;
					GlobalParam.appVersionName = item.binName;
					
					set.addResItem(item.binName, item.host.folderType, item.resId);
					set.addResId(item.binName,
							String.valueOf(result));
					
					item.host.engine.hud.onResume();
					item.host.engine.releaseToolbar();
				} else if (result == -1) {
					item.state = 4;
				} else if (result == -2) {

					item.host.engine.hud.onResume();
					item.host.engine.releaseToolbar();
				}
			}
			set.close();

			// statistics
			
			String event = "0".equals(item.resId)? (item.host.folderType==3? "30" : "0") :  item.resId;
			StatisticsReporter.reportDiyDate(event);
			if (AppFeatures.debugLog) FileLogger.info(     "msg", "touse resid:" + item.resId + ",binname:"+ item.binName);
			item.host.tickItems();
			item.busy = false;
			item.host.showingTip = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
