/*
 * Hands a queued pool task to its owning DiyDownBase by calling onLoaded, printing any exception
 * instead of propagating it.
 */
package com.brilezo.lock.object.diy;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;

final class ActionCallback implements TaskHandler {
	final DiyDownBase owner;
	ActionCallback(DiyDownBase owner) {
		this.owner = owner;
	}
	@Override
	public final void handle(TaskArgs args) {
		try {
			owner.onLoaded();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
