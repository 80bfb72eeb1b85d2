/*
 * Drives one sprite of a slide-to-unlock object in the format handled by NewUnlockObject, reading
 * the owner's shared frame (wait in ms), animating, state and currentIndex fields. In animating
 * mode, each draw call runs a small state machine: a held item advances or waits, then shows its
 * pressed frame, steps back and cancels. In drag mode, touches move the sprite inside an optional
 * dragRect, and after release the sprite glides home over several frames. Activation bumps the
 * owner's counter, plays the item's matching music player and applies the item's groupLinks
 * through the owner.
 */
package com.brilezo.lock.object.unlock;

import android.graphics.RectF;

import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.ActionLinkBean;

import javax.microedition.khronos.opengles.GL10;

final class NewUnlockItem extends MovableObject {
	final NewUnlockObject owner;
	ActionLinkBean[] groupLinks;
	byte index;
	RectF dragRect;
	/**
	 * When true, the sprite keeps updating after release even if the owner's time is 0, instead of
	 * pausing on its last frame.
	 */
	boolean replay;//松手后是否继续播放
	
	public NewUnlockItem(final NewUnlockObject owner) {
		super(owner.getDensity(), owner.dirty, owner.animating);
		this.owner = owner;
		// -1 disables the hover and pressed frames until onLoad copies real action ids from the
		// bean.
		hoverFrame = -1;//不响应hover
		pressedFrame = -1; 
	}

	@Override
	public void draw(GL10 gl, GlCanvas canvas) {
		if (sprite == null) {
			return;
		}
		sprite.draw(gl, canvas);
		// With the owner's time at 0, the animation stops on its final frame unless replay is set;
		// any nonzero time keeps it updating.
		if( owner.frame == 0 && !sprite.isFinished() ||  owner.frame != 0 || replay){
			  //time为0时动画到结尾暂停
			sprite.update(); 
		} 
		if (owner.animating) {
			if (held) {// 已开始拖动
				if (!pressed
						&& (steps == 0 || 0 == owner.frame
								|| ++tick >= steps)) {
					if ((steps == 0 || 0 ==  owner.frame)
							&& sprite.isFinished()
							|| (steps > 0 && tick >= steps)) {
						if (owner.frame != 0) {
							// A lastTime of 0 means the wait has not started, so the first
							// qualifying frame stamps it and the owner's time counts from there.
							if (lastTime == 0) {
								lastTime = System.currentTimeMillis();
							}
							if (System.currentTimeMillis() - lastTime >= owner.frame) {
								pressed = true;
								// Resetting tick to steps lets the pressed branch below count down
								// one backward step per frame.
								tick = steps;
								showPressedFrame();
							}
						}else{
							if (steps > 0){
								pressed = true;
								tick = steps;
								showPressedFrame();
							} 
						} 
					}
					if (steps > 0) {// 前移铺满
						float x = sprite.getX() + spacing;
						float y = sprite.getY() + offsetX;
						sprite.setPosition(x ,y);
					}
				} else if (pressed) {
					// Retreats by the same per-frame spacing used going forward, until tick
					// reaches 0.
					if (steps > 0 && --tick > 0) {//解锁播放时往后退
						float x = sprite.getX() - spacing;
						float y = sprite.getY() - offsetX;
						sprite.setPosition(x ,y);
					} else if ((steps == 0 && sprite.isFinished())
							|| (steps > 0 && tick <= 0)) {
						// Snaps exactly home because the stepped moves need not sum to the start
						// position, then cancels and pauses the listener before clearing pressed.
						sprite.setPosition(left, top);
						cancel();
						if (listener != null) {
							listener.pause();
						}
						pressed = false;
					}
				}
			} else if (sprite.isFinished() && frames != null) {
				// An idle item with random idle actions picks a new idle frame each time the
				// current one finishes.
				setIdleFrame();
			}
		}
		else {
			// After release, waits the owner's time, then sets state to 5, which the return branch
			// reads as the number of frames left to glide home.
			if(released){
				if (owner.frame != 0) {
					if (lastTime == 0) {
						lastTime = System.currentTimeMillis();
					}
					if (System.currentTimeMillis() - lastTime >= owner.frame) {
						pressed = true;
						pressed = true;
						state = 5;
						showHoverFrame();
						if (listener != null) {
							listener.pause(); 
						}
					}
				} 
			} else {
				if (pressed) {// 返回HOVER状态
					if (state > 0) {
						// Each frame removes 1/state of the remaining offset. For example, 50 px
						// away with state 5 moves 10 px, leaving 40 px with state 4, so the sprite
						// arrives exactly after five frames.
						float x = (sprite.getX() - left) / state;
						float y = (sprite.getY() - top) / state;
						state--;
						sprite.setPosition(sprite.getX() - x, sprite.getY()- y);
					} else {
						pressed = false;
						held = false;
						sprite.setPosition(left, top);
						setIdleFrame();
					}
				} else if (!held && sprite.isFinished() && frames != null) {
					setIdleFrame();
				}
			}
		}
	}
	
	@Override
	public void onActivated(final boolean sync) {
		super.onActivated(sync);
		// index is 0 unless onLoad assigned it, so an item without its own player falls back to
		// slot 0's player.
		if (owner.midObjects != null && owner.midObjects[index] != null && FlockerPreferences.isSoundEnabled()) {
			owner.midObjects[index].start();
		}
	}

	@Override
	public boolean handleTouch(final TouchTracker touchTracker) {
		if (isTriggered() || null == sprite) {
			return false;
		}
		boolean handled = true;
		if (owner.animating) {
			// In animating mode, the owner's state value of 1 is passed as the event flag, and a
			// handled touch fires this item's group links.
			handled = handleTouchEvent(touchTracker, owner.state == 1);
			if (handled) {
				owner.applyLinks(groupLinks);
			}
		} else if (held) {
			if (touchTracker.isPressed()) {
				// Leaving dragRect ends the drag as a release at the current sprite position; a
				// null dragRect puts no limit on the drag.
				if(dragRect != null && !dragRect.contains((int)touchTracker.getCurPos().x, (int)touchTracker.getCurPos().y)){
					onRelease(sprite.getX(), sprite.getY());
				}else{
					if (dragBy(false, touchTracker.getScale(),
						touchTracker.getDy(), sprite.getX(),
						sprite.getY(), left, top, baseX, baseY)) {
						// dragBy reporting the end point as reached counts as activation.
						activate();
					}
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
    public void translate(final float dx, final float dy) {
         // Shifts dragRect by the same delta so the allowed drag area stays aligned with the moved
         // item.
         super.translate(dx, dy);
         if(null !=  dragRect){
        	 dragRect.set(dragRect.left+dx, dragRect.top+dy, dragRect.right+dx, dragRect.bottom+dy);
    	 }
     }

	@Override
	public void showHoverFrame() {
		super.showHoverFrame();
		// Marks the item as held so that draw runs its dragging branch.
		held = true;
	}

	@Override
	public void activate() {
		// Increments the owner's activation count before the base activation runs, then applies
		// this item's links.
		owner.currentIndex ++;
		super.activate();
		owner.applyLinks(groupLinks);
	}

	@Override
	public void onOutside() {
		// A touch moving outside restores the hover frame, which also sets held.
		showHoverFrame();
	}
}
