package com.brilezo.lock.object.unlock;

import android.graphics.RectF;

import com.taltenia.sprite.anim.Sprite;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

/**
 * Button with four states: 0 idle, 1 pressing, 2 held and 3 releasing. Each state plays its own
 * frame.
 */
public  final  class TipButton {
	int defAction;
	int toClickAction;
	int clickAction;
	int clickToDefAction;
	int extraFrame;

	boolean pressed;
	Sprite sprite;
	RectF clickRect;
	private byte state;
	final PasswordUnlockObject owner;
	public TipButton(PasswordUnlockObject basePasswordObejct) {
		 this.owner = basePasswordObejct;
	}
	
	/** Takes the click that handleTouch flagged, so it is acted on once. */
	static void fireClick(TipButton button) {
		button.pressed = false;
	}

	public final void release() {
		if (sprite != null) {
			sprite.release();
			sprite = null;
		}
		clickRect = null;
	}
	public final void setState(byte state) {
		this.state = state;
		if(this.sprite != null ){
			int frame = 0;
			switch (this.state) {
			case 0:
				frame = defAction;
				break;
			case 1:
				frame = toClickAction;
				break;
			case 2:
				frame = clickAction;
				break;
			case 3:
				frame = clickToDefAction;
				break;
			}
			this.sprite.setAction(frame);
		}
	}
	
	
	/**
	 * When the press or release animation finishes, the button moves on to held or idle.
	 */
	public final void draw(GL10 glCanvas, GlCanvas canvas){
		if (sprite != null) {
			sprite.draw(glCanvas, canvas); 
			if (sprite != null) {
				switch (state) {
				case 1:
					// 按下连续绘制
					if (sprite.isFinished()) {
						setState((byte) 2);
					}
					break;
				case 3:
					// 释放连续绘制
					if (sprite.isFinished()) {
						setState((byte) 0);
					}
					break;
				}
				sprite.update();
			}
		}
	}
	
	/**
	 * Claims any touch starting inside clickRect. A release plays the release animation and sets
	 * pressed, and dragging off a held button releases it. A press only starts from idle. Null
	 * clickRect never match.
	 */
	public final boolean handleTouch(TouchTracker tracker){
		boolean handled =  false;
		if (clickRect != null && clickRect.contains(tracker.getStartPos()
				.x, tracker.getStartPos().y)) {
			handled = true;
			if (tracker.isDisabled()) {
				// 不可拖动
				if (!tracker.isDragging()) {
					setState((byte) 3);
					pressed = true;
				}
			} else {
				// 可拖动
				if (tracker.isDragging()) {
					if (2 == state) {
						setState((byte) 3);
					}
				} else {
					if (state == 0) {
						setState((byte) 1);
					}
				}
			}
		}
		return handled;
	}
}
