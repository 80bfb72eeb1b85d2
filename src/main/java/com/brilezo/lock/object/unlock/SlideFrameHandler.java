/*
 * Animates one sprite through four display states, each tied to an action of its SlideSprite.
 * initFrame places the sprite and starts its default action, drawFrame draws and advances it every
 * frame, and setState switches the action. States 2 and 3 return to state 0 once their action
 * finishes.
 */
package com.brilezo.lock.object.unlock;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.lib.graphics.gl10.GlCanvas;

import javax.microedition.khronos.opengles.GL10;

public final class SlideFrameHandler {
	final PasswordUnlockObject owner;

	public SlideFrameHandler(PasswordUnlockObject c) {
		owner = c;
	}

	float x;
	float y;
	byte state;

	// Moves the sprite to its place above the bottom of the screen.
	static void initFrame(SlideFrameHandler handler) {
		// Example: usableHeight 1800, navBarHeight 120, longSide 640 and density 2 give 1920 -
		// 1280 = 640, so a y of 100 becomes 740. Each call adds the offset again.
		float offset = GlobalParam.usableHeight + GlobalParam.navBarHeight
				- GlobalParam.longSide * handler.owner.getDensity();
		if (!handler.fixedPosition) {
			handler.y = offset + handler.y;
		}
		if (handler.style != null && handler.style.sprite != null) {
			handler.style.sprite.setPosition(handler.x, handler.y);
			handler.style.sprite.setAction(handler.style.defAction);
		}
	}

	static void drawFrame(SlideFrameHandler handler, GL10 gl, GlCanvas canvas) {
		if (handler.style != null && handler.style.sprite != null) {
			handler.style.sprite.draw(gl, canvas);
			if (handler.style != null && handler.style.sprite != null) {
				switch (handler.state) {
				case 2:
				case 3:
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

	static void releaseFrame(SlideFrameHandler handler) {
		if (handler.style != null) {
			handler.style = null;
		}
	}

	public final void setState(byte newState) {
		state = newState;
		if (style != null && null != style.sprite) {
			int i = 0;
			// Any state outside 0 to 3 leaves i at 0 and selects action 0.
			switch (state) {
			case 0:
				i = style.defAction;
				break;
			case 1:
				i = style.showAction;
				break;
			case 2:
				i = style.successAction;
				break;
			case 3:
				i = style.errorAction;
				break;
			}
			style.sprite.setAction(i);
		}
	}

	boolean fixedPosition;
	SlideSprite style;
}
