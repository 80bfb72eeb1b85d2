/*
 * Unlocks the older-format object when every animating item has started within the owner's time
 * window (frame ms), counting the starts in the owner's currentIndex and timing them from the
 * owner's lastTime. pause undoes one count and restarts the window; reset unlocks directly.
 */
package com.brilezo.lock.object.unlock;

import com.brilezo.lock.object.callback.PlaybackControl;

final class OldUnlockListener implements PlaybackControl {
	final OldUnlockObject owner;
	
	OldUnlockListener(final OldUnlockObject owner) {
		this.owner = owner;
	}

	@Override
	public void start() {
		if (owner.animating) {
			if(owner.lastTime == 0) {
				owner.lastTime = System.currentTimeMillis(); 
			}
			owner.currentIndex++;
			long gap = System.currentTimeMillis() - owner.lastTime;
			// 所有项都已触发且未超时时重新开始动画
			if (owner.items != null && owner.currentIndex == owner.items.length && (owner.frame <= 0 || gap < owner.frame) ) {
				owner.currentIndex = 0;
				owner.lastTime = System.currentTimeMillis(); 
				owner.onUnlockStart();
			}
		}
	}

	@Override
	public void pause() {
		// Only a timed window is undone: lastTime returns to 0 so the next start stamps a fresh
		// window.
		if(owner.animating && owner.frame > 0) {
			owner.lastTime = 0;
			if(owner.currentIndex > 0) {
				owner.currentIndex--;
			} 
		}
	}

	@Override
	public void reset() {
		owner.onUnlockStart();
	}
}
