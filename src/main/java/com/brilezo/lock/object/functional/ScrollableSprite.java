/*
 * A centred lock-screen box with a nine-patch background that zooms in and out and, once open, can
 * scroll content taller than its default height behind a thin scroll bar. onInit advances a small
 * state machine each frame: startAnimation begins the zoom-in (state 1), which settles into shown
 * (state 3), and resetLayout begins the zoom-out (state 2), which ends in onLoadStart hiding the
 * box and removing it from its callback. onDraw reads the same state, position, size and alpha to
 * paint the box, while touch drags go to move, which clamps scrollOffset, and onInit turns that
 * offset into the thumb position. Subclasses supply the size through getDefaultX and getDefaultY,
 * the content height through setContentHeight, and their drawing and taps through drawOverlay and
 * onTap.
 */
package com.brilezo.lock.object.functional;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.scene.LockViewController;
import com.taltenia.NinePatchTexture;
import com.taltenia.loader.TextureLoader;

import javax.microedition.khronos.opengles.GL10;

public class ScrollableSprite extends LockElement {
	protected boolean scrolling = false;
	/**
	 * Animation phase: 1 zooming in, 2 zooming out, 3 shown; onDraw paints 4 the same way as 3.
	 */
	protected byte state;
	/**
	 * Frames left in the current zoom; each zoom starts at 5.
	 */
	private byte frameCount;
	private float scale;
	private float scaleDelta;
	protected float posX;
	protected float posY;
	protected float animWidth;
	protected float animHeight;
	private float alpha;
	private float alphaDelta;
	protected boolean dragging;
	protected NinePatchTexture texture;
	private float scrollTarget;
	/**
	 * Scroll track length in pixels: the default height minus 30dp of padding at each end.
	 */
	private float maxScroll;
	private float thumbLength;
	/**
	 * How far the content overflows the box; scrollOffset stays between -overflow and 0.
	 */
	private float overflow;
	/**
	 * Sizes from here to thumbWidth are in dp and are multiplied by density in setContentHeight.
	 */
	private float shadowInset = 15;
	private float trackPadding = 30;
	protected float scrollOffset = 0;
	private float trackWidth = 3;
	private float thumbWidth = 3;
	private float thumbOffset = 0;
	protected String backgroundImageName = "ui_bg_v3_1.9.png";
	protected int backgroundImageId = R.drawable.ui_bg_v3_1_9;

	public ScrollableSprite(String name) {
		super(name);
		center();
	}

	/**
	 * Starts the zoom-out from full size and full opacity; onInit works out the per-frame steps.
	 */
	private void resetLayout() {
		state = 2; // zoom out
		frameCount = 5;
		scale = 1;
		alpha = 1;
		animWidth = getWidth();
		animHeight = getHeight();
		posX = (GlobalParam.minScreenSize - animWidth) / 2;
		posY = (GlobalParam.usableHeight + GlobalParam.navBarHeight - animHeight) / 2;
	}

	@Override
	public final void onInit() {
		// Runs once per frame; a hidden box does not animate.
		if (!visible)
			return;

		switch (state) {
		case 1: // zoom in
			// Each step is the remaining distance divided by the frames left. With scale 0.5 and a
			// zero delta, the drawn sizes are 0.5, 0.5, 0.625, 0.75 and 0.875, and the sixth call
			// snaps to 1.
			if (--frameCount >= 0) {
				animWidth = getWidth() * scale;
				animHeight = getHeight() * scale;
				posX = (GlobalParam.minScreenSize - animWidth) / 2;
				posY = (GlobalParam.usableHeight + GlobalParam.navBarHeight - animHeight) / 2;
				if (frameCount > 0) {
					scale += scaleDelta;
					scaleDelta = (1 - scale) / frameCount;
					alpha += alphaDelta;
					alphaDelta = (1 - alpha) / frameCount;
				}
			} else {
				scale = 1;
				alpha = 1;
				animWidth = getWidth();
				animHeight = getHeight();
				posX = (GlobalParam.minScreenSize - animWidth) / 2;
				posY = (GlobalParam.usableHeight + GlobalParam.navBarHeight - animHeight) / 2;
				state = 3; // shown
			}
			break;

		case 2: // zoom out, then hide
			if (--frameCount >= 0) {
				animWidth = getWidth() * scale;
				animHeight = getHeight() * scale;
				posX = (GlobalParam.minScreenSize - animWidth) / 2;
				posY = (GlobalParam.usableHeight + GlobalParam.navBarHeight - animHeight) / 2;
				if (frameCount > 0) {
					scale -= scaleDelta;
					// Each frame aims again at half scale and zero alpha over the frames that
					// remain.
					scaleDelta = (scale - 0.5f) / frameCount;
					alpha -= alphaDelta;
					alphaDelta = alpha / frameCount;
				}
			} else {
				onLoadStart();
			}
			break;

		case 3: // shown
			updateScroll();
			if (scrolling) {
				// Maps scrollOffset from [-overflow, 0] to [0, maxScroll - thumbLength]; for
				// example, overflow 200, maxScroll 400, thumb 200 and offset -100 give a
				// thumbOffset of 100.
				thumbOffset = -(scrollOffset / overflow) * (maxScroll - thumbLength);
			}
			break;

		default:
			break;
		}
	}

	public void updateScroll() {
	}

	@Override
	public void move(float dx, float dy) {
		// Only the vertical delta scrolls. With overflow 120 and offset -100, a dy of -50 clamps
		// to -120.
		if (scrolling) {
			scrollOffset += dy;
			if (scrollOffset >= 0) {
				scrollOffset = 0;
			}
			if (scrollOffset <= -overflow) {
				scrollOffset = -overflow;
			}
		}
	}

	/**
	 * Hides the box and asks the callback to drop it; the end of the zoom-out, shareScene and
	 * onShow all close through here.
	 */
	public void onLoadStart() {
		visible = false;
		getCallback().removeElement(this);
	}

	protected final void shareScene(String shareMessage, String image) {
		try {
			onLoadStart();
			Intent intent = new Intent();
			intent.putExtra("unShare", true);
			intent.putExtra("shareMessage", shareMessage);

			int sceneId = getGroup();
			// 没有指定图片时使用场景缩略图
			if (TextUtils.isEmpty(image)) {
				if (1 != sceneId) {
					Cursor cursor = null;
					try {
						cursor = FLockerApp.appContext.getContentResolver()
								.query(NewSceneContract.contentUri,
										new String[] { "scene_small_icon_name" },
										"scene_id=?",
										new String[] { String.valueOf(sceneId) },
										null);
						if (null != cursor && cursor.moveToFirst()) {
							String smallIcon = cursor.getString(0);
							if ("microSceneIcon.jg".equals(smallIcon)) {
								image = "/DockLock_Full/Scene" + sceneId + "/IMAGE/";
							} else {
								image = "/DockLock_Full/scene_thumb/" + smallIcon;
							}
						}
					} catch (Exception e) {
					} finally {
						if (null != cursor) {
							cursor.close();
						}
					}
				} else if (null != GlobalParam.diyRms) {
					image = GlobalParam.diyRms.getThumbPath();
				}
			}
			intent.putExtra("shareImage", image);

			// The settings are opened only to read the code type and are closed right after.
			SceneCodeSettings sceneCodeSettings = new SceneCodeSettings(FLockerApp.appContext);
			int screenCode = SceneCodeSettings.getCodeType();
			sceneCodeSettings.close();

			// Code type 0 sends the intent as a CoreService message; any other type opens the
			// first lock view with it.
			if (0 == screenCode) {
				CoreService.getInstance().sendMessageWithObject(196611, intent);
			} else {
				LockViewController.getInstance().openFirstLockView(
						intent, "sprite shareMessageOK");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoad(GL10 gl) {
		// releaseAll recycles this texture.
		texture = TextureLoader.loadNinePatch(backgroundImageName, backgroundImageId);
		texture.render(gl);
	}

	protected final void setContentHeight(float height) {
		scrollTarget = height;
		float defaultY = getDefaultY();
		// Taller content caps the box at its default height and turns on scrolling; otherwise the
		// box fits the content. The box is centred vertically in both cases.
		if (scrollTarget > defaultY) {
			setHeight(defaultY);
			setTop((GlobalParam.usableHeight + GlobalParam.navBarHeight - defaultY) / 2);

			// Setup the scroll bar
			scrolling = true;
			// For example, density 2 and defaultY 800 give a maxScroll of 680.
			maxScroll = defaultY - (30 * getDensity()) * 2;
			float lines = ((scrollTarget - defaultY) / (80 * getDensity()))
					+ ((scrollTarget - defaultY) % (80 * getDensity()));
			// The overflow is positive in this branch, so lines is positive and the thumb is half
			// the track.
			thumbLength = maxScroll / (lines == 0 ? 1 : 2);
			overflow = scrollTarget - defaultY;
			trackWidth *= getDensity();
			thumbWidth *= getDensity();
			shadowInset *= getDensity();
			trackPadding *= getDensity();
		} else {
			setHeight(scrollTarget);
			setTop((GlobalParam.usableHeight + GlobalParam.navBarHeight - scrollTarget) / 2);
		}
	}

	protected final boolean isWithinBounds(float x) {
		// Tests x against the vertical edges with a 50px margin; top 100 and height 400 accept 50
		// < x < 550.
		return (x > getTop() - 50)
				&& (x < getTop() + getHeight() + 50);
	}

	@Override
	public void onDraw(GL10 gl, GlCanvas canvas) {
		// Skips drawing when isReady() is true or the box is hidden.
		if (isReady() || !visible)
			return;

		switch (state) {
		case 1:
		case 2: {
			// The background is drawn 7px larger on every side than the box.
			canvas.drawTexture(gl, texture, posX - 7, posY - 7, animWidth + 14,
					animHeight + 14, alpha);
		} break;
		case 3:
		case 4:
			canvas.drawTexture(gl, texture, getLeft() - 7, getTop() - 7,
					getWidth() + 14, getHeight() + 14, alpha);
			drawOverlay(gl, canvas);
			// The scroll bar shows only while the content scrolls and a drag is active.
			if (scrolling && dragging) {
				// draw the track
				float left = getLeft() + getWidth() - shadowInset;
				float top = getTop() + trackPadding;
				canvas.drawLine(gl, left, top,
						left, top + getHeight() - trackPadding * 2, trackWidth, 0xCC666666);

				// draw the thumb
				canvas.drawLine(gl, left, top + thumbOffset, left,
						top + thumbLength + thumbOffset, thumbWidth, 0xB3FFFFFF);
			}
			break;
		}
	}

	public void drawOverlay(GL10 gl, GlCanvas canvas) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ev) {
		// Consumes back while visible so that only the key-up acts on it.
		if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK && visible) {
			return true;
		}
		return super.onKeyDown(keyCode, ev);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent ev) {
		if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK && visible) {
			// Back closes only a fully shown box; during a zoom the key goes to super.
			if (state == 3) {
				resetLayout();
				return true;
			}
		}
		return super.onKeyUp(keyCode, ev);
	}

	@Override
	public boolean onTouch(TouchTracker touch) {
		float pickX = touch.getCurPos().x;
		float pickY = touch.getCurPos().y;
		// A touch accepted by super scrolls while pressed and counts as a tap when neither
		// dragging nor pressed. A disabled or pressed touch elsewhere closes the box. The touch is
		// always consumed.
		if (super.onTouch(touch)) {
			dragging = !touch.isDisabled();

			boolean drag = touch.isPressed();
			if (dragging || drag) {
				if (drag) {
					move(touch.getDeltaX(), touch.getDeltaY());
				}
			} else {
				onTap(pickX, pickY);
			}
		} else if (touch.isDisabled() || touch.isPressed()) {
			relayout();
		}
		return true;
	}

	protected void onTap(float pickX, float pickY) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void onShow() {
		// addToScene shows each element it has just loaded: a box still zooming in stays. One shown
		// before closes when the scene shows again.
		if (state != 1) {
			onLoadStart();
		}
	}

	@Override
	public void onPostDraw() {
		Log.d("lockdev", "onShow");
		// The box becomes visible after a draw pass, even though the log tag says onShow.
		visible = true;
	}

	protected float getDefaultY() {
		// Subclasses override the defaults; the constructor already reads them through center.
		return 0;
	}

	protected float getDefaultX() {
		return 0;
	}

	public final void center() {
		setHeight(getDefaultY());
		setWidth(getDefaultX());
		// Centres the box the same way resetLayout centres the zoom.
		setLeft((GlobalParam.minScreenSize - getWidth()) / 2);
		setTop((GlobalParam.usableHeight + GlobalParam.navBarHeight - getHeight()) / 2);
	}

	@Override
	public void releaseAll() {
		super.releaseAll();
		if (null != texture) {
			texture.recycle();
			// Clearing the field makes a repeated release skip the recycle.
			texture = null;
		}
	}

	/**
	 * onInit advances the zoom-in from half size and full transparency.
	 */
	protected final void startAnimation() {
		visible = true;
		state = 1; // zoom in
		frameCount = 5;
		scale = 0.5f;
		alpha = 0;
	}

	protected final boolean isExpanded() {
		return visible && (state == 3);
	}

	public final void relayout() {
		// Only a shown box starts the zoom-out, so calls made during a zoom are ignored.
		if (visible && state == 3) {
			resetLayout();
		}
	}

}
