/*
 * Gets the stored icon file name, or null when none came.
 */
package com.brilezo.lock.diyscence1;

public interface DiySceneIconCallback {
	void onIconReady(String iconName);
}
