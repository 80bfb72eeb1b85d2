/*
 * Draws an unlock button, a nine-patch with a centred label, over a dark band that ends itemHeight
 * above margin. All of its layout comes from the base fields textSize, margin, itemHeight and
 * keyInset. A press that both starts and ends inside the button asks the engine to show layer 17.
 * onPause releases the texture and label, and onResume recreates whichever ones were released.
 */
package com.brilezo.lock.diy;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;

import com.brilezo.lock.scene.LockScene;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.taltenia.NinePatchTexture;
import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;

import javax.microedition.khronos.opengles.GL10;

public final class UnlockButtonScene extends BaseScene {
	private NinePatchTexture icon;
	private TextLabel label;
	private RectF bounds;
	private float buttonHeight = 0;
	private boolean pressed = false;
	public UnlockButtonScene(LockScene owner) {
		super(owner, (byte) 0, (byte) 1);
		// The band is 76 text units tall. getContentHeight reports 2 units less.
		buttonHeight = 76 * textSize;
		icon = TextureLoader.loadNinePatch("unlock_button", R.drawable.unlock_button);
		float left = 14 * textSize;
		// The button is inset 14 units from x 0 and from keyInset, and 16 units from the band's
		// top and bottom. With textSize 1, margin 800 and itemHeight 100, the band is 624 to 700
		// and the button is 640 to 684.
		float top = margin - itemHeight - buttonHeight + 16 * textSize;
		float right = keyInset - 14 * textSize;
		float bottom = margin - itemHeight - 16 * textSize;
		bounds = new RectF(left, top, right, bottom);
		
		Paint paint = createPaint(Color.WHITE, 14);
        label = new TextLabel();
        label.setText(FLockerApp.appContext.getResources().getString(R.string.diy_unlock_btn_text), paint);
	}

	@Override
	public final void onCreate() {
		super.onCreate();
	}

	@Override
	public final void update2() {
		super.update2();
	}

	@Override
	public final void draw(GL10 gl, GlCanvas canvas) {
		super.draw(gl, canvas);
		// The dark fill uses the same vertical span the button bounds were inset from.
		canvas.fillRect(gl, 0, keyInset, 
				margin - buttonHeight - itemHeight, margin - itemHeight, 0x99000000);
		canvas.drawTexture(gl, icon, bounds.left, bounds.top, bounds.width(), bounds.height());
		label.draw(gl, canvas, bounds.centerX(), bounds.centerY(), 3);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public final boolean onKeyDown2(int keyCode, KeyEvent keyEvent) {
		return super.onKeyDown2(keyCode, keyEvent);
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (icon != null) {
			icon.release();
			icon = null;
		}
		if (label != null) {
			label.release();
			label = null;
		}
	}

	@Override
	public final boolean handleEvent(TouchTracker touch) {
		if (super.handleEvent(touch))
			return true;
		
		if (touch.isMoveLocked()) {
			final float left = touch.getStartPos().x;
			final float top = touch.getStartPos().y;
			// A press is recorded only when the gesture starts inside the exact bounds, with no
			// slop.
			if (bounds.contains(left, top)) {
				pressed = true;
				return true;
			}
		} else if (touch.isDisabled()) {
			final float left = touch.getLastTouchPos().x;
			final float top = touch.getLastTouchPos().y;
			// The layer opens only if the release is still inside. Any active press is cleared and
			// its release consumed, even when the finger left the button.
			if (pressed && bounds.contains(left, top)) {
				engine.showLayer((byte) 17);
			}
			if (pressed) {
				pressed = false;
				return true;
			}
		}
		return false;
	}

	@Override
	public final float getContentHeight() {
		// With textSize 1 this is 76 - 2 = 74.
		return buttonHeight - 2 * textSize;
	}

	@Override
	public final boolean isBlocking() {
		return super.isBlocking();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Rebuilds the resources exactly as the constructor does, since onPause released and
		// nulled them.
		if (icon == null) {
			icon = TextureLoader.loadNinePatch("unlock_button", R.drawable.unlock_button);
		}
		if (label == null) {
			Paint paint = createPaint(Color.WHITE, 14);
			label = new TextLabel();
			label.setText(FLockerApp.appContext.getResources().getString(R.string.diy_unlock_btn_text), paint);
		}
	}

}
