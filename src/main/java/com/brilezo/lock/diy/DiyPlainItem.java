/*
 * Bare BaseScene built with both byte arguments zero, adding nothing of its own.
 */
package com.brilezo.lock.diy;

import com.brilezo.lock.scene.LockScene;

public final class DiyPlainItem extends BaseScene {
	public DiyPlainItem(LockScene engine) {
		super(engine, (byte) 0, (byte) 0);
	}
}
