/*
 * An element whose panel slides down from above the top edge: progress, from 0 to slideRange
 * pixels, sets clipRect, which onDraw fills with the background texture. startSlideOpen and
 * endEdit set a starting velocity and a deceleration, and each onInit call then advances the slide
 * one step until the panel is fully open or closed; move lets a drag set progress directly. Once
 * progress reaches 30, onInit either queues an ActionCallback on the shared download pool, which
 * calls onLoaded, or, without storage, sets waiting so onDraw shows the title text. onLoad creates
 * clipRect, which the slide step uses without a null check, so it must run first.
 */
package com.brilezo.lock.object.diy;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.taltenia.loader.TextureLoader;
import com.taltenia.sprite.anim.Sprite;
import com.taltenia.text.TextLabel;
import com.taltenia.NinePatchTexture;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.object.callback.ThumbnailCallback;
import com.brilezo.lock.scene.LockViewController;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public class DiyDownBase extends LockElement {
	/**
	 * Values of state; onInit steps the animation only in STATE_SLIDE and move reacts only in
	 * STATE_MOVE.
	 */
	public static final int STATE_STOP = 0;
	public static final int STATE_MOVE = 1;
	public static final int STATE_SLIDE = 2;

	protected NinePatchTexture backgroundSprite;
	protected NinePatchTexture progressBgSprite;
	protected NinePatchTexture progressForeSprite;

	protected float defaultHeight = 440;
	protected float acceleration;
	protected float velocity;
	protected float damping;
	protected float flingThreshold = -15.0F;
	protected int state = STATE_STOP;
	/**
	 * Panel offset in pixels, from 0 when closed to slideRange when open; because it is an int,
	 * adding the float velocity truncates each step.
	 */
	protected int progress;
	/**
	 * Slide direction: false opens toward slideRange, true closes toward 0; a finished opening
	 * sets it to true so the next slide closes.
	 */
	protected boolean reversed = false;
	protected boolean dragged;
	/**
	 * Visible panel area, created in onLoad; every update keeps its bottom exactly slideRange
	 * below its top.
	 */
	protected Rect clipRect;
	protected float handleSize = 128;
	protected float moveStep = 2;
	protected boolean editing;
	protected ThumbnailCallback host;
	private int index;
	/**
	 * Set once a load has been queued, so onInit submits at most one task until onLoadStart clears
	 * it.
	 */
	protected boolean loadRequested = false;
	/**
	 * True when storage was unavailable at the load threshold; it blocks further requests and
	 * makes onDraw show the title text until the panel fully closes or onLoadStart runs.
	 */
	protected boolean waiting = false;
	protected Sprite loadingSprite = null;
	protected int bottomPadding = 9;

	public DiyDownBase(int slideRange) {
		super(null);
		setObjType(9013);
		setDepth(9887900);
		setCanMove(true);
		setCanTouch(true);
		setEditable(true);
		setNotEditShow(true);
		setWasMovable(true);
		markLoaded();
		setTouchType((byte) 9);
		setTopDown(true);
		// Sizes are multiplied by the density once here; for example a slideRange of 200 at
		// density 2 becomes 400 pixels.
		handleSize *= getDensity();
		moveStep *= getDensity();
		this.slideRange = (int) (slideRange * getDensity());
	}

	private void setState(int state) {
		this.state = state;
		switch (this.state) {
		case STATE_MOVE:
			break;
		case STATE_SLIDE:
			break;
		default:
			break;
		}
	}

	@Override
	public void onInit() {
		super.onInit();
		// Reaching 30 pixels of progress triggers the load request; loadRequested and waiting stop
		// it from repeating on later calls.
		if (progress >= 30 && !loadRequested && !waiting) {
			if (FlockerUtils.isStorageAvailable()) {
				loadRequested = true;
				// The flag is set even when there is no pool, so no request is made until
				// onLoadStart resets it.
				if (GlobalParam.downloadPool != null) {
					GlobalParam.downloadPool.submit(null, "diydownbaseload", new ActionCallback(this));
				}
			} else {
				waiting = true;
			}
		}
		switch (this.state) {
		case STATE_SLIDE:
			// Advance the slide animation until the panel is fully open or closed
			progress += velocity;
			// Velocity changes after progress moves. From startSlideOpen with slideRange 400,
			// velocity is 99 and acceleration is -14, giving steps 99, 85, 71, 57, 43, 29, 15 and
			// 1, which reach exactly 400 on the eighth call.
			velocity += acceleration;

			if (reversed) {
				// A closing slide must keep progress falling, so once the positive acceleration
				// drives velocity past zero its sign is flipped back.
				if (velocity > 0) {
					velocity = -velocity;
				}
				if (progress <= 0) {
					velocity = 0;
					acceleration = 0;
					progress = 0;
					clipRect.set(clipRect.left, -slideRange, clipRect.right, 0);
					reversed = false;
					// Fully closing clears the storage warning, so the next pass over the
					// threshold checks storage again.
					if (waiting) {
						waiting = false;
					}
					setState(STATE_STOP);
				}
			} else {
				// Mirror of the closing case: keeps progress rising after the negative
				// acceleration overshoots zero, so a slide that falls short still continues to the
				// clamp.
				if (velocity < 0) {
					velocity = -velocity;
				}

				if (progress >= slideRange) {
					progress = slideRange;

					velocity = 0;
					acceleration = 0;
					clipRect.set(clipRect.left, 0, clipRect.right, slideRange);
					reversed = true;
					setState(STATE_STOP);
				}
			}
			// Runs on every step, including the last, so the panel's top is always progress minus
			// slideRange and its bottom is progress.
			clipRect.set(clipRect.left, -slideRange + progress, clipRect.right, progress);
			break;
		default:
			break;
		}
	}

	@Override
	public void move(float dx, float dy) {
		switch (state) {
		case STATE_MOVE:
			dragged = false;
			// Only a step of at least 15 pixels either way counts as a drag and records its
			// direction: downward means open, upward means close.
			if (dy >= 15.0f || dy <= -15.0f) {
				reversed = dy > 0 ? false : true;
				dragged = true;
			}
			progress += dy;
			// Clamped so a drag can never push the panel past fully closed or fully open.
			if (progress <= 0) {
				progress = 0;
			} else if (progress >= slideRange) {
				progress = slideRange;
			}
			clipRect.set(clipRect.left, -slideRange + progress, clipRect.right, progress);
			break;
		default:
			break;
		}
	}
	
	public final void setIndex(int i) {
		index = i;
	}
	
	public final void setHost(ThumbnailCallback callback) {
		this.host = callback;
	}
	
	public void onChildSetting(LockElement lockElement, String value) {
		applySetting(value);
	}

	public void onChildChanged(LockElement lockElement) {
	}

	/**
	 * Leaves editing mode and shows the given message as a toast; if showing it fails, the error
	 * is printed and ignored.
	 */
	public final void applySetting(String value) {
		editing = false;
		if (value != null) {
			try {
				DialogHelper.showToast(FLockerApp.appContext, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLoad(GL10 gl) {
		try {
			super.onLoad(gl);
			// releaseAll keeps this flag, so a later onLoad does not multiply the sizes by the
			// density a second time.
			if (!densityApplied) {
				densityApplied = true;
				textOffsetX *= getDensity();
				textOffsetY *= getDensity();
				defaultHeight *= getDensity();
				flingThreshold *= getDensity();
			}

			backgroundSprite = TextureLoader.loadNinePatch("diyviewBg", R.drawable.diy_view_bg);
			if (backgroundSprite != null) {
				backgroundSprite.render(gl);
			}

			progressBgSprite = TextureLoader.loadNinePatch("diyProgressBarBg", R.drawable.diy_progress_bar_bg);
			if (progressBgSprite != null) {
				progressBgSprite.render(gl);
			}

			progressForeSprite = TextureLoader.loadNinePatch("diyProgressbarFore", R.drawable.diy_progress_bar_fore);
			if (progressForeSprite != null) {
				progressForeSprite.render(gl);
			}

			loadingSprite = new Sprite(FLockerApp.appContext, "LOC_SPRITE/", "tx_load_yuan.bin", 0);
			loadingSprite.load(gl);
			loadingSprite.setPosition(240.0F * getDensity(), 400.0F * getDensity());

			// Starts fully hidden above the screen: slideRange tall, ending at y 0, and
			// GlobalParam.minScreenSize wide.
			clipRect = new Rect(0, -slideRange, GlobalParam.minScreenSize, 0);

			textPaint = new Paint();
			textPaint.setTextSize(getDensity() * 21.0F);
			textPaint.setColor(0xFFFFFFFF);
			textPaint.setAntiAlias(true);

			shadowPaint = new Paint();
			shadowPaint.setColor(0xCC000000);
			shadowPaint.setTextSize(getDensity() * 21.0F);
			titleText = new TextLabel();
			titleText.setOutlinedText(com.telmerex.flocker.common.FlockerUtils.getStringSafe(FLockerApp.appContext,
					R.string.notfindsd), textPaint, shadowPaint, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("WrongCall")
	protected final void drawLoading(GL10 gl, GlCanvas canvas) {
		// Drawn only while editing and after onLoad has created the sprite; the fill spans the
		// screen width and the usable height plus the navigation bar height.
		if (editing && loadingSprite != null) {
			canvas.fillRect(gl, 0, GlobalParam.minScreenSize, 0, GlobalParam.usableHeight + GlobalParam.navBarHeight,
					Integer.MIN_VALUE);
			loadingSprite.update();
			loadingSprite.draw(gl, canvas);
		}
	}

	@Override
	public void onDraw(GL10 gl, GlCanvas canvas) {
		if (clipRect != null && backgroundSprite != null) {
			// The texture is stretched bottomPadding pixels past clipRect, so it reaches slightly
			// below the panel's lower edge.
			canvas.drawTexture(gl, backgroundSprite, clipRect.left, clipRect.top, clipRect.width(), clipRect.height() + bottomPadding);
		}
		if (waiting && titleText != null) {
			// Centred horizontally at half of minScreenSize and placed at the panel's vertical
			// middle; with slideRange 400 fully open, y is 400 - 200 = 200.
			titleText.draw(gl, canvas, GlobalParam.minScreenSize >> 1, progress - (slideRange >> 1), 3);
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// When ready, Back closes the panel through endEdit and is consumed; otherwise the parent
		// class handles the key.
		if (isReady()) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				endEdit();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(TouchTracker touch) {
		return super.onTouch(touch);
	}

	public void onEnabledChanged(boolean enabled) {
	}

	@Override
	public final void onTransformChanged() {

	}

	public void onLoaded() {

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public final void onShow() {
		super.onShow();
		// Every show starts fully closed, with the next slide opening.
		progress = 0;
		reversed = false;
		if (clipRect != null) {
			clipRect.set(clipRect.left, -slideRange, clipRect.right, 0);
		}
		setState(STATE_STOP);

	}

	public final int getState() {
		return state;
	}

	public void onHide() {
	}

	public final ThumbnailCallback getHost() {
		return host;
	}
	
	public final int getProgress() {
		return progress;
	}
	
	public final boolean isEditing() {
		return editing;
	}

	public void onLoadStart() {
		// Clears both request flags so a new load can be queued once progress passes 30 again, and
		// puts the panel back to fully closed.
		loadRequested = false;
		waiting = false;
		progress = 0;
		reversed = false;
		if (clipRect != null) {
			clipRect.set(clipRect.left, -slideRange, clipRect.right, 0);
		}
		setState(STATE_STOP);
	}

	public void startSlideOpen() {
		reversed = false;
		// slideRange * 2 / 8 uses integer division, and the acceleration brings velocity down to 1
		// after seven steps; slideRange 400 gives 99 and -14.
		velocity = slideRange * 2 / 8 - 1;
		acceleration = (1.0f - velocity) / 7.0F;
		setState(STATE_SLIDE);
		// Opening an element that is not ready also asks the view controller to go to the edit
		// space.
		if (!isReady()) {
			LockViewController.getInstance().gotoEditSpace();
		}
	}
	
	public final void applySettingText(String value) {
		applySetting(value);
	}
	
	public final void endEdit() {
		// Uses the same speeds as startSlideOpen with both signs flipped, so progress falls from
		// slideRange to 0 in mirrored steps, 400 down through 301, 216 and so on.
		reversed = true;
		velocity = slideRange * 2 / 8 - 1;
		acceleration = (1.0f - velocity) / 7.0F;
		velocity = -velocity;
		acceleration = -acceleration;
		setState(STATE_SLIDE);
		// When ready, closing also makes the view controller exit with a reason string.
		if (isReady()) {
			LockViewController.getInstance().exitWithReason("diyDownBase endEdit");
		}
		editing = false;
	}
	
	public final int getIndex() {
		return index;
	}
	
	@Override
	public void releaseAll() {
		super.releaseAll();
		// Each resource is released only if it exists and is then nulled, so a repeated call skips
		// it; densityApplied stays set.
		if (progressBgSprite != null) {
			progressBgSprite.recycle();
		}
		progressBgSprite = null;
		
		if (progressForeSprite != null) {
			progressForeSprite.recycle();
		}
		progressForeSprite = null;

		if (backgroundSprite != null) {
			backgroundSprite.recycle();
		}
		backgroundSprite = null;

		if (titleText != null) {
			titleText.release();
		}
		titleText = null;
		if (loadingSprite != null) {
			loadingSprite.release();
		}
		loadingSprite = null;
		clipRect = null;
		textPaint = null;
		shadowPaint = null;
		host = null;
	}

	private boolean densityApplied = false;
	private float textOffsetX = 55;
	private float textOffsetY = 96;
	/**
	 * Panel height and slide distance in pixels, multiplied by the density in the constructor.
	 */
	protected int slideRange;

	private Paint textPaint;
	private Paint shadowPaint;
	private TextLabel titleText;
}
