/*
 * A GL-drawn element that runs a frame-stepped animation state machine and routes touches to a
 * list of DiyHitRegion children. The state byte drives it: 1 slides in from endOffset while
 * growing, 2 is the resting opened state, 3 slides out toward endOffset while shrinking, 4 raises
 * alpha and then hands off to 5, which grows scale, and 6 shrinks in place. advanceAnimation is
 * called once per frame and returns a code telling the caller when a phase passes a milestone.
 * Drawing must be bracketed: applyTransform translates and sets the alpha scale, and drawRegions
 * draws the regions and then undoes both. Touches are acted on only in state 2.
 */
package com.brilezo.lock.diyscence1;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.graphics.gl10.view.ViewState;
import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class DiyElementView extends ViewState {
	private List<DiyHitRegion> regions;
	public byte visibility;
	private boolean pressed;
	/**
	 * The vertical offset the element slides from when entering and toward when leaving, set to
	 * usable height plus navigation bar height.
	 */
	protected float endOffset;
	private float barSize;
	private byte kind;
	private byte state = 0;
	private byte elementIndex;
	public float height = 0;
	private float scale;
	private float alpha;
	private float slideOffset;
	private float offsetX;
	private byte frameCount;
	private float unitScale;
	private float unitHeight;
	private Sprite texture;
	private TextLabel sprite;
	private float width;
	private RectF bounds;
	protected float maxHeight;
	private float iconSize;
	private float textGap;
	private float labelGap;
	private float closeSize;
	private float smallGap;

	protected void onStateChanged(byte state) {

	}

	protected final Paint createTextPaint() {
		Paint paint = new Paint();
		paint.setARGB(Color.alpha(Color.WHITE), Color.red(Color.WHITE), Color
				.green(Color.WHITE), Color.blue(Color.WHITE));
		// A 20-unit text size scaled by the width factor, so text grows with screen width.
		paint.setTextSize(20 * unitScale);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		return paint;
	}

	public final float getBarSize() {
		return barSize;
	}

	/**
	 * The resting values every opening path ends in: no slide, full scale and full alpha.
	 */
	private void setOpenedState() {
		this.state = 2;
		this.slideOffset = 0;
		this.scale = 1f;
		this.alpha = 1f;
	}

	public final boolean isOpened() {
		return state == 2;
	}

	protected final float getUnitScale() {
		return unitScale;
	}

	public DiyElementView(byte elementIndex) {
		float unitScale = GlobalParam.widthScale;
		float unitHeight = GlobalParam.heightScale;
		this.unitScale = unitScale;
		this.unitHeight = unitHeight;
		this.elementIndex = elementIndex;
		this.kind = 0;
		this.state = 0;

		// All sizes are design units multiplied by the width scale, including height, so
		// proportions follow screen width only.
		barSize = 30f * this.getUnitScale();
		this.height = 80f * this.getUnitScale();

		labelGap = 12f * GlobalParam.widthScale;
		smallGap = 2f * GlobalParam.widthScale;
		iconSize = 28f * GlobalParam.widthScale;
		closeSize = 28f * GlobalParam.widthScale;
		textGap = 12f * GlobalParam.widthScale;
		maxHeight = 80f * GlobalParam.widthScale;

		endOffset = GlobalParam.usableHeight + GlobalParam.navBarHeight;
	}

	/**
	 * The scale value is used as the alpha scale, so fading tracks the grow and shrink animation;
	 * drawRegions must follow to reverse this.
	 */
	public final void applyTransform(GlCanvas canvas) {
		canvas.translate(offsetX, slideOffset);
		canvas.setAlphaScale(scale);
	}

	public boolean onTap() {
		return true;
	}

	@Override
	public void draw(GL10 gl, GlCanvas canvas) {

	}

	@Override
	public void update2() {

	}

	/**
	 * Each frame moves by 2/frameCount of the remaining distance. In state 1 after startClosing,
	 * the offset goes E, 0.8E, 0.622E, 0.467E and so on, reaching exactly 0 on the ninth call,
	 * when frameCount is 2, and that call returns 1. Other return values are 4 when state 3
	 * finishes, 3 once state 6 passes half scale, and 2 when state 6 finishes; otherwise the
	 * return is 0.
	 */
	public final byte advanceAnimation() {
		byte animationResult;
		float left;
		float step;
		animationResult = 0;
		if (this.state == 1) {
			left = 2f * slideOffset / frameCount;
			step = 2f * (1 - scale) / frameCount;
			slideOffset = slideOffset - left;
			scale = scale + step;
			frameCount--;
			if (slideOffset <= 0 || scale >= 1 || frameCount == 0) {
				slideOffset = 0;
				scale = 1;
				this.setOpenedState();
				animationResult = 1;
			}
		} else if (this.state == 3) {
			left = 2f * (endOffset - slideOffset) / frameCount;
			step = 2f * scale / frameCount;
			slideOffset = slideOffset + left;
			scale = scale - step;
			frameCount--;
			if (slideOffset >= endOffset || scale <= 0 || frameCount == 0) {
				slideOffset = endOffset;
				scale = 0;
				// Resets to state 0 with scale 0, so the element becomes invisible after leaving.
				onCreate();
				animationResult = 4;
			}
		} else if (this.state == 4) {
			left = 2f * (1 - alpha) / frameCount;
			alpha = alpha + left;
			frameCount--;
			if (alpha >= 1 || frameCount == 0) {
				// Alpha is complete, so scale restarts from 0 with four frames for the growth
				// phase.
				this.state = 5;
				alpha = 1;
				scale = 0;
				frameCount = 4;
			}
		} else if (this.state == 5) {
			left = 2f * (1 - scale) / frameCount;
			scale = scale + left;
			frameCount--;
			if (scale >= 1 || frameCount == 0) {
				alpha = 1;
				scale = 1;
				this.setOpenedState();
			}
		} else if (this.state == 6) {
			left = 2f * scale / frameCount;
			scale = scale - left;
			frameCount--;
			// Code 3 is reported on every frame at or below half scale, until the finishing frame
			// replaces it with 2.
			if (scale <= 0.5f) {
				animationResult = 3;
			}
			if (scale <= 0 || frameCount == 0) {
				scale = 0;
				onCreate();
				animationResult = 2;
			}
		}
		return animationResult;
	}

	/**
	 * Sets up the state-1 animation: the element starts at endOffset with zero scale and has 10
	 * frames to reach rest.
	 */
	public final void startClosing() {
		this.state = 1;
		slideOffset = endOffset;
		scale = 0;
		frameCount = 10;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {
		// Resets animation and visibility and releases both GL resources, so they must be rebuilt
		// before drawing again.
		frameCount = 0;
		this.state = 0;
		scale = 0;
		alpha = 0;
		visibility = 0;
		if (this.texture != null) {
			this.texture.release();
			texture = null;
		}
		if (null != this.sprite) {
			this.sprite.release();
			sprite = null;
		}
	}

	@Override
	public void onCreate() {
		frameCount = 0;
		this.state = 0;
		scale = 0;
		alpha = 0;
	}

	/**
	 * Selection is exclusive by kind, and every region sharing the given kind becomes selected.
	 */
	protected final void selectRegion(byte kind) {
		if (regions != null && regions.size() > 0) {
			for (DiyHitRegion r : regions) {
				if (r.kind == kind) {
					r.selected = true;
				} else {
					r.selected = false;
				}
			}
		}
	}

	public final boolean handleTouchRegions(TouchTracker tracker) {
		// events are consumed while the view is not opened
		boolean ret = true;

		// Outside state 2, the method returns true without touching regions, so touches are
		// swallowed during animations.
		if (this.state == 2) {
			ret = false;
			if (bounds != null) {
				if (tracker.isMoveLocked()) {
					float x = tracker.getStartPos().x;
					float y = tracker.getStartPos().y;
					pressed = false;
					// The start position is tested against 0..width and 0..height, so it must
					// already be in element-local coordinates.
					if (x >= 0 && x <= width && y >= 0
							&& y <= height) {
						pressed = true;
					}
					ret = pressed;
				} else if (tracker.isDisabled()) {
					float x = tracker.getLastTouchPos().x;
					float y = tracker.getLastTouchPos().y;
					ret = true;
					// A tap fires only if the press began inside and the release is also inside.
					if (pressed && x >= 0
							&& x <= width && y >= 0
							&& y <= height) {
						onTap();
					} else {
						ret = false;
					}
					pressed = false;
				} else { // moving, not need to handle
					ret = pressed;
				}
			}
			// Regions see every tracker update in state 2, even when bounds is null, and their
			// results do not change the return value.
			if (this.regions != null && this.regions.size() > 0) {
				for (DiyHitRegion r : this.regions) {
					r.handleTouch(tracker);
				}
			}
		}
		return ret;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean handleEvent(TouchTracker tracker) {
		return false;
	}

	public final void drawRegions(GL10 gl, GlCanvas canvas) {
		if (regions != null && regions.size() > 0) {
			for (DiyHitRegion r : regions) {
				// The selected marker is drawn aligned to the top centre of hitRect, shifted by
				// the region's own offsets.
				if (r.selected && r.activeSprite != null) {
					canvas.drawTextureAligned(gl, r.activeSprite,
							r.hitRect.centerX(), r.hitRect.top, r.offsetX,
							r.offsetY, 33, 1f);
				}
				if (r.normalSprite != null) {
					canvas.drawTexture(gl, r.normalSprite, r.drawRect);
					if (r.label != null) {
						r.label
								.draw(
										gl,
										canvas,
										r.drawRect.centerX(),
										r.drawRect.bottom
												+ r.owner.labelGap,
										17);
					}
				} else {
					if (r.label != null) {
						r.label.draw(gl, canvas,
								r.drawRect.centerX(), r.hitRect.centerY(),
								3);
					}
				}
			}
		}
		// Reverses applyTransform; skipping either call leaves the translation and alpha applied
		// to later drawing.
		canvas.translate(-offsetX, -slideOffset);
		canvas.resetAlphaScale();
	}

}
