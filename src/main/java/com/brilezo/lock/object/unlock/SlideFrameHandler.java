package com.brilezo.lock.object.unlock;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.lib.graphics.gl10.GlCanvas;

import javax.microedition.khronos.opengles.GL10;

public final class SlideFrameHandler {
	final PasswordUnlockObject controller;

	public SlideFrameHandler(PasswordUnlockObject c) {
		controller = c;
	}

	float x;
	float y;
	byte state;

	// Moves the sprite to its place above the bottom of the screen.
	static void updateLayout(SlideFrameHandler handler) {
		float offset = GlobalParam.usableHeight + GlobalParam.navBarHeight
				- GlobalParam.longSide * handler.controller.getDensity();
		// y is shifted in place, so each call adds the offset again to a handler that is not
		// fixedPosition.
		if (!handler.fixedPosition) {
			handler.y = offset + handler.y;
		}
		if (handler.sprite != null && handler.sprite.texture != null) {
			handler.sprite.texture.setPosition(handler.x, handler.y);
			handler.sprite.texture.setAction(handler.sprite.idleFrame);
		}
	}

	static void draw(SlideFrameHandler handler, GL10 gl, GlCanvas canvas) {
		if (handler.sprite != null && handler.sprite.texture != null) {
			handler.sprite.texture.draw(gl, canvas);
			if (handler.sprite != null && handler.sprite.texture != null) {
				switch (handler.state) {
				// States 2 and 3 play once and then fall back to idle. State 1 holds until it is
				// set again.
				case 2:
				case 3:
					if (handler.sprite.texture.isFinished()) {
						handler.setState((byte) 0);
					}
					break;
				default:
					break;
				}
				handler.sprite.texture.update();
			}
		}
	}

	static void release(SlideFrameHandler handler) {
		if (handler.sprite != null) {
			// This only drops the reference; SlideSprite.release frees the texture.
			handler.sprite = null;
		}
	}

	public final void setState(byte newState) {
		state = newState;
		if (sprite != null && null != sprite.texture) {
			// States outside 0–3 show action 0. Unlike the touch handler, there is no -1 value
			// that skips setAction.
			int i = 0;
			switch (state) {
			case 0:
				i = sprite.idleFrame;
				break;
			case 1:
				i = sprite.pressFrame;
				break;
			case 2:
				i = sprite.releaseFrame;
				break;
			case 3:
				i = sprite.doneFrame;
				break;
			}
			sprite.texture.setAction(i);
		}
	}

	boolean fixedPosition;
	SlideSprite sprite;
}
