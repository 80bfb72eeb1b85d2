/*
 * Drives one sprite of an object in the older unlock format, reading the owner's animating and
 * frame (time) fields and its single midObject. In animating mode, a held item steps forward for
 * steps frames, shows its pressed frame if the owner's time is nonzero, then steps back, snaps
 * home and cancels, which pauses the listener. In drag mode, the sprite is dragged toward
 * baseX/baseY; reaching it calls the listener's reset and clears held, and after release the
 * sprite glides home.
 */
package com.brilezo.lock.object.unlock;

import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

final class OldUnlockItem extends MovableObject {
	final OldUnlockObject owner;
	
	public OldUnlockItem(final OldUnlockObject owner) {
		super(owner.getDensity(), owner.dirty, owner.animating);
		this.owner = owner;
	}

	@Override
	public void draw(GL10 gl, GlCanvas canvas) {
		if (sprite == null) {
			return;
		}
		sprite.draw(gl, canvas);
		// In drag mode the sprite always updates; in animating mode a time of 0 freezes it on its
		// last frame.
		if(!owner.animating || owner.frame == 0 &&  !sprite.isFinished() ||  owner.frame != 0){
			  //time为0时动画到结尾暂停
			sprite.update();
		}
		if (owner.animating) {
			if (held) {// 已开始拖动
				// Forward steps run while ++tick stays within steps. For example, with steps 3 and
				// a nonzero time, the sprite makes three forward moves and turns pressed on the
				// third, then makes two backward moves as --tick gives 2 and 1, and snaps home at
				// 0.
				if (!pressed && (steps == 0 || owner.frame == 0 || ++tick <= steps)) {
					if (((steps == 0 || 0 == owner.frame) && sprite.isFinished()) || (steps > 0 && tick >= steps)) {
						if  (owner.frame != 0){
							pressed = true;
							showPressedFrame();
						}
					}
					if (steps > 0) {// 前移铺满
						float x = sprite.getX() + spacing;
						float y = sprite.getY() + offsetX;
						sprite.setPosition(x ,y);
					}
				} else if (pressed) {
					if (steps > 0 && --tick > 0) {//解锁播放时往后退
						float x = sprite.getX() - spacing;
						float y = sprite.getY() - offsetX;
						sprite.setPosition(x ,y);
					} else if ((steps == 0 && sprite.isFinished()) || (steps > 0 && tick <= 0)) {//播放完成
						// Snapping home corrects the unequal forward and backward step counts;
						// cancel also pauses the listener.
						sprite.setPosition(left, top);
						cancel();
						pressed = false;
					}
				}
			} else if (sprite.isFinished() && frames != null) {
				setIdleFrame();
			}
		}
		else {
			if (pressed) {// 返回HOVER状态
				if (state > 0) {
					// Each frame removes 1/state of the remaining offset, so the sprite lands home
					// when state reaches 0.
					float x = (sprite.getX() - left) / state;
					float y = (sprite.getY() - top) / state;
					state--;
					sprite.setPosition(sprite.getX() - x,
									sprite.getY() - y);
				} else {
					pressed = false;
					held = false;
					sprite.setPosition(left, top);
				}
			} 
		}
	}
	
	@Override
	public void onActivated(final boolean sync) {
		super.onActivated(sync);
		if (owner.midObject != null && FlockerPreferences.isSoundEnabled()) {
			owner.midObject.start();
		}
		// Marks the item as held after activation so that draw runs its dragging branch.
		held = true;
	}

	@Override
	public boolean handleTouch(final TouchTracker touchTracker) {
		if (isTriggered() || null == sprite) {
			return false;
		}
		boolean handled = true;
		if (owner.animating) {
			handled = handleTouchEvent(touchTracker, true);
		} else if (held) {
			if (touchTracker.isPressed()) {
				// Reaching the drag end reports success through the listener's reset, which calls
				// the owner's onUnlockStart, and ends the drag.
				if (dragBy(true, touchTracker.getScale(),
						touchTracker.getDy(), sprite.getX(),
						sprite.getY(), 0, 0, baseX, baseY)) {
					if (listener != null) {
						listener.reset(); 
					}
					held = false;
				} 
			} else if (touchTracker.isDisabled()) {
				onRelease(sprite.getX(), sprite.getY());  
			} else {
				handled = false;
			}
		} else {
			handled = handleTouchEvent(touchTracker, true);
		}
		return handled;
	}
	
	@Override
	public void cancel() {
		super.cancel();
		// The pause lets the listener take back this item's count and restart its timing window.
		if (listener != null) {
			listener.pause();
		}
	}

	@Override
	public void onInside() {
		// Uses the listener without a null check; onLoad gives every item the owner's listener.
		listener.reset();
	}
}
