/*
 * Turns touches on one rectangular hot spot into a small state machine whose states each pick an
 * action of a ClickCounter sprite. onTouch reacts only to touches that start inside the bounds
 * built by initSlide. drawSlide moves timed states on once the sprite's action finishes, and
 * showSuccess, endSlide and restore let the owner end the interaction. With repeat set, progress
 * is reported when a non-dragging tracker turns disabled. Without it, only the first press from
 * state 0 counts: it sets pressed and reports progress once its press action finishes.
 */
package com.brilezo.lock.object.unlock;

import android.graphics.RectF;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.ProgressCallback;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

public final class SlideTouchHandler {
	final PasswordUnlockObject owner;
	private boolean pressed;

	public SlideTouchHandler(PasswordUnlockObject c) {
		owner = c;
		// -1 means no click sound is played.
		index = -1;
	}

	RectF bounds;
	boolean fixedPosition;
	float x;
	float y;
	ClickCounter style;
	int index;
	byte state;

	// Switches to the given state and shows the sprite action that belongs to it; -1 keeps the current action.
	private void setState(byte newState) {
		state = newState;
		if (style != null && style.sprite != null) {
			int i;
			switch (state) {
			case 0:
				i = style.defAction;
				// Only a return to state 0 clears pressed, so showSuccess and endSlide keep
				// choosing states 4 and 5 until the next reset.
				pressed = false;
				break;
			case 1:
			case 9:
				i = style.toClickAction;
				break;
			case 2:
			case 8:
				i = style.clickAction;
				break;
			case 3:
				i = style.clickToDefAction;
				break;
			case 4:
				i = style.clickSuccessAction;
				break;
			case 5:
				i = style.clickFailAction;
				break;
			case 6:
				i = style.notClickSuccessAction;
				break;
			case 7:
				i = style.notClickFailAction;
				break;
			default:
				// Unlisted states select action 0.
				i = 0;
			}
			if (i != -1) {
				style.sprite.setAction(i);
			}
		}
	}

	// Moves the sprite to its place above the bottom of the screen and recomputes the touch bounds.
	static void initSlide(SlideTouchHandler handler) {
		float offset = GlobalParam.usableHeight + GlobalParam.navBarHeight
				- GlobalParam.longSide * handler.owner.getDensity();
		if (!handler.fixedPosition) {
			handler.y = offset + handler.y;
		}
		if (handler.style != null) {
			if (handler.style.sprite != null) {
				handler.style.sprite.setPosition(handler.x, handler.y);
				handler.style.sprite.setAction(handler.style.defAction);
			}
			// Example: x 40, y 740, clickLeft 10, clickTop 20, clickWidth 100 and clickHeight 50
			// give bounds from (50, 760) to (150, 810).
			float left = handler.x + handler.style.clickLeft;
			float top = handler.y + handler.style.clickTop;
			float right = handler.style.clickWidth + left;
			float bottom = handler.style.clickHeight + top;
			handler.bounds = new RectF(left, top, right, bottom);
		}
	}

	static void drawSlide(SlideTouchHandler handler, GL10 gl, GlCanvas canvas) {
		if (handler.style != null && handler.style.sprite != null) {
			handler.style.sprite.draw(gl, canvas);
			if (handler.style != null && handler.style.sprite != null) {
				switch (handler.state) {
				case 1:
				case 9:
					if (handler.style.sprite.isFinished()) {
						// States 1 and 9 move to their held states 2 and 8. Only the non-repeat
						// path (8) reports progress here, since repeat mode reports from onTouch.
						handler.setState(handler.state == 1 ? (byte) 2 : (byte) 8);
						if (handler.state == 8 && handler.listener != null) {
							handler.listener.onProgress(handler.slideId);
						}
					}
					break;
				case 3:
					if (handler.style.sprite.isFinished()) {
						handler.setState((byte) 0);
					}
					break;
				case 4:
				case 5:
				case 6:
				case 7:
					if (handler.style.sprite.isFinished()) {
						handler.setState((byte) 0);
					}
					break;
				default:
					break;
				}
				handler.style.sprite.update();
			}
		}
	}

	static void resetSlide(SlideTouchHandler handler) {
		handler.setState((byte) 0);
	}

	static void releaseSlide(SlideTouchHandler handler) {
		if (handler.style != null) {
			handler.style = null;
		}
		// With bounds null, onTouch returns false for every touch.
		handler.bounds = null;
	}

	public final void showSuccess() {
		if (pressed) {
			setState((byte) 4);
		} else {
			setState((byte) 6);
		}
	}

	public final void endSlide() {
		if (pressed) {
			setState((byte) 5);
		} else {
			setState((byte) 7);
		}
	}

	public final void restore() {
		setState((byte) 0);
	}

	private boolean touchHandled;
	ProgressCallback listener;
	int slideId;
	public final boolean onTouch(TouchTracker e) {
		// Only the touch's start position is tested, and any touch starting inside is consumed
		// (true) whatever state it leaves.
		if (bounds != null && bounds.contains(e.getStartPos().x, e.getStartPos().y)) {
			// In non-repeat mode the time is refreshed only while idle in state 0.
			if (style.repeat || state == 0) {
				owner.failStartTime = System.currentTimeMillis();
			}
			if (e.isDisabled()) {
				touchHandled = false;
				if (style.repeat) {
					if (!e.isDragging()) {
						setState((byte) 3);
						if (listener != null) {
							listener.onProgress(slideId);
							if (index != -1) {
								PasswordUnlockObject.playClickSound(owner, index);
							}
						}
					}
				}
			} else if (e.isDragging()) {
				if (2 == state) {
					setState((byte) 3);
				}
			} else if (state == 0 && !touchHandled) {
				if (style.repeat) {
					setState((byte) 1);
				} else {
					touchHandled = true;
					pressed = true;
					setState((byte) 9);
					if (index != -1) {
						PasswordUnlockObject.playClickSound(owner, index);
					}
				}
			}
			return true;
		}
		return false;
	}
}
