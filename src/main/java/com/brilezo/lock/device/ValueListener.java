/*
 * Callbacks taking an on/off toggle flag and an integer level.
 */
package com.brilezo.lock.device;

public abstract interface ValueListener {
	public abstract void onToggle(boolean on);

	public abstract void onLevel(int level);
}
