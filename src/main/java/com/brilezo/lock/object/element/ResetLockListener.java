/*
 * Task handler that writes default scale, rotation and color values for key suffix 10001 into
 * LockSettings, sets the resource id and binary string for index 4, and clears two global params.
 * It then takes the element out of the main view. If the edit controller is a LockScene, it also
 * takes the element out of that scene, drops the scene's current object and toolbar, and clears
 * the widget list selection. It finishes by releasing the sprite.
 */
package com.brilezo.lock.object.element;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.diy.WidgetListScene;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.scene.LockScene;
import com.brilezo.lock.scene.LockViewController;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;

// 重置元素的设置为默认值，并将该元素从场景中移除
final class ResetLockListener implements TaskHandler {

	/**
	 * Sprite released at the end of handle, after the element has been detached everywhere.
	 */
	final DiySprite sprite;
	/**
	 * Element that is removed from the main view and, when present, from the editing scene.
	 */
	final LockElement element;

	@Override
	public final void handle(TaskArgs task) {
		LockSettings settings = new LockSettings();
		GlobalParam.fontIdBase = "0";
		GlobalParam.imei = "";
		settings.setFloatSetting(DiySprite.scaleKeyPrefix + "_" + 10001, 1.0f);
		settings.setFloatSetting2(DiySprite.rotateKeyPrefix + "_" + 10001, 0.0f);
		settings.setIntSetting(DiySprite.colorKeyPrefix + "_" + 10001, -1);
		settings.setResIdString(4, "0");
		settings.setBinString(4, "");
		// Closed once every write is done; nothing after this point uses this settings object.
		settings.close();

		LockViewController.getInstance().mainView.removeElement(element);
		// Scene cleanup runs only when an edit controller exists and is a LockScene; otherwise
		// only the main view removal happens.
		if (LockViewController.getInstance().editController != null) {
			if (LockViewController.getInstance().editController instanceof LockScene) {
				LockScene scene = (LockScene) LockViewController.getInstance()
						.editController;
                scene.releaseToolbar();
				scene.removeObject(element);
				scene.setCurrentObject(null);
				if (scene.mainWidget != null && scene.mainWidget instanceof WidgetListScene) {
					((WidgetListScene) scene.mainWidget).selectedCode = "0";
				}
			}
		}
		// Released last so the view and scene no longer reference the element when its resources
		// go.
		sprite.releaseAll();
	}

	ResetLockListener(DiySprite sprite, LockElement element) {
		this.sprite = sprite;
		this.element = element;
	}
}
