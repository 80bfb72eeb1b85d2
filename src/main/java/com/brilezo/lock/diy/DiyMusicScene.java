/*
 * Shows the unlock-sound list under a header bar that holds a back icon on the left, a centred tip
 * label and a sound-picker icon on the right. The constructor registers MusicSaveReceiver for the
 * save action and submits MediaLoadCallback to the download pool, and both of these fill the list
 * and then call select, which writes the chosen title and path to LockSettings. Touches press a
 * header button when the move locks and act on release, either opening DiyLocalMusicActivity or
 * going back through onTap. onPause unregisters the receiver and releases the textures.
 */
package com.brilezo.lock.diy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.diyscence1.DiyListScene;
import com.brilezo.lock.scene.LockScene;
import com.brilezo.lock.prefs.LockSettings;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.provider.DiyMediaSetContract;
import com.telmerex.flocker.settings.DiyLocalMusicActivity;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.taltenia.Sprite;
import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;

import javax.microedition.khronos.opengles.GL10;

/**
 * List scene for picking the unlock sound. Row 0 is always the built-in default entry, and
 * savedIndex holds the row whose choice is currently saved in LockSettings.
 */
public final class DiyMusicScene extends DiyListScene {
	private Sprite musicIcon;
	private float iconWidth, iconHeight, iconX, iconY;
	private float padding = 5;
	private Rect hitRect;
	private TextLabel label;
	private RectF backRect;
	private Sprite backIcon;
	private boolean musicPressed, backPressed = false;
	/**
	 * Registered only in the constructor. onPause unregisters it and nulls it, so a later onPause
	 * skips the unregister.
	 */
	BroadcastReceiver saveReceiver = new MusicSaveReceiver(DiyMusicScene.this);
	LockScene owner;
	String musicName;
	String musicPath;
	private int savedIndex;
	public DiyMusicScene(LockScene scene, byte slide) {
		super(slide);
		owner = scene;
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.brilezo.lock.diy.music.save");
			// From API 33 the receiver is registered as not exported, so only broadcasts from this
			// app's own package reach it. A failed registration is only printed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				FLockerApp.appContext.registerReceiver(saveReceiver, filter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				FLockerApp.appContext.registerReceiver(saveReceiver, filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Paint paint = new Paint();
		paint.setTextSize(24 * getUnitScale());
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		musicIcon = TextureLoader.loadTexture("IMAGES/ui_diy_sound_loc.png");
		iconWidth = 24 * getUnitScale();
		iconHeight = 24 * getUnitScale();
		// The icon is right-aligned, leaving getBarSize() free at the right edge, and is centred
		// vertically in the header height.
		iconX = GlobalParam.minScreenSize - getBarSize() - iconWidth;
		iconY = (height - iconHeight) / 2;
		padding *= getUnitScale();
		// hitRect is the icon grown by padding on every side. With unit scale 2 the icon is 48 and
		// padding is 10, so the rect is 68 square, starting 10 left of and 10 above the icon.
		int l = (int) (iconX - padding);
		int t = (int) (iconY - padding);
		int r = (int) (l + iconWidth + padding * 2);
		int b = (int) (t + iconHeight + padding * 2);
		hitRect = new Rect(l, t, r, b);
		label = new TextLabel();
		label.setText(
				FLockerApp.appContext.getString(R.string.diy_music_store_tip), paint);
		backIcon = TextureLoader.loadTexture("IMAGES/ui_newdiy_back.png");
		// The back icon mirrors the hit rect: its left edge sits as far from the screen's left as
		// hitRect's right edge sits from the screen's right. It is iconWidth wide and uses the
		// same vertical centring.
		backRect = new RectF(GlobalParam.minScreenSize - r, (height - iconHeight)
				/ 2, GlobalParam.minScreenSize - r + (iconWidth), (height + iconHeight) / 2);
		// When there is no pool, no load job runs here.
		if (GlobalParam.downloadPool != null) {
			GlobalParam.downloadPool.submit(null, "diy_UnLockSoundmode",
					new MediaLoadCallback(this));
		}
	}

	/**
	 * Does nothing when the row is already saved. Because savedIndex starts at 0, an initial
	 * select(0) changes nothing. Otherwise it moves the sound marker from the old row to the new
	 * one, persists the row, and calls finishMain on the owner's ring object.
	 */
	final void select(int selected) {
		if (savedIndex != selected) {
			MusicItem oldItem = (MusicItem) getItem(savedIndex);
			if (oldItem != null) {
				oldItem.setSoundVisible(false);
			}
			MusicItem item = (MusicItem) getItem(selected);
			if (item != null)
				item.setSoundVisible(true);
			
			LockSettings settings = new LockSettings();
			// Row 0, or a position with no item, stores null for both the title and the path.
			settings.setSceneText2(selected == 0 ? null : (item == null ? null : item.title));
			settings.setSceneText(selected == 0 ? null : (item == null ? null
							: item.path));
			settings.close();
			
			// Updated only after the settings are closed, so savedIndex always names the row whose
			// values were written last.
			savedIndex = selected;
			owner.ringObject.finishMain();
		}
	}
	
	@Override
	protected final void onItemClick(int position) {
		select(position);
	}

	@Override
	public final void draw(GL10 gl, GlCanvas canvas) {
		super.draw(gl, canvas);
		canvas.drawLine(gl, 0, height, GlobalParam.minScreenSize, height, 2, 0x19FFFFFF);
		canvas.drawTexture(gl, musicIcon, iconX, iconY, iconWidth,
				iconHeight, musicPressed ? 0.5f : 1);
		label.draw(gl, canvas, GlobalParam.minScreenSize / 2, height / 2, 3);
		canvas.drawTexture(gl, backIcon, backRect, backPressed ? 0.6f : 1);
	}

	@Override
	public final boolean handleEvent(TouchTracker touch) {
		// The list gets the touch first; the header sees only touches the list did not consume.
		if (super.handleEvent(touch))
			return true;
		// The press is decided by where the gesture started. Both buttons use the full header
		// height and a horizontal slop. The music button is tested first, so it wins where the two
		// areas overlap.
		if (touch.isMoveLocked()) {
			float left = touch.getStartPos().x;
			float top = touch.getStartPos().y;
			// extra horizontal touch tolerance around the buttons
			float slop = 15 * getUnitScale();
			if (hitRect != null
					&& left >= (hitRect.left - slop) && left <= (hitRect.right + slop)
					&& top >= 0 && top <= height) {
				musicPressed = true;
				return true;
			}
			// The back area runs from x 0 to the back icon's right edge plus slop, so it covers
			// the whole left end of the header.
			if (backRect != null
					&& left >= 0 && left <= (backRect.right + slop)
					&& top >= 0 && top <= height) {
				backPressed = true;
				return true;
			}
		} else if (touch.isDisabled()) {
			float left = touch.getLastTouchPos().x;
			float top = touch.getLastTouchPos().y;
			float slop = 15 * getUnitScale();
			if (musicPressed
					&& left >= (hitRect.left - slop) && left <= (hitRect.right + slop)
					&& top >= 0 && top <= height) {
				Intent intent = new Intent();
				intent.setClass(FLockerApp.appContext, DiyLocalMusicActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Set before the activity launches and reset to false in onPause.
				GlobalParam.isTablet = true;
				FLockerApp.appContext.startActivity(intent);
				// musicPressed stays set while the activity is open and is cleared in onResume.
				return true;
			} else if (backPressed
					&& left >= 0 && left <= (backRect.right + slop)
					&& top >= 0 && top <= height) {
				// Goes back by switching the owner to widget 1, then clears the pressed state.
				onTap();
				backPressed = false;
				return true;
			}
		}
		return false;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Clears the press left over from launching the picker activity.
		musicPressed = false;
	}

	@Override
	protected final void onItemDelete(int position) {
		// Deletes the provider rows whose path matches. The list changes only if the provider
		// reports at least one deleted row.
		String path = ((MusicItem) getItem(position)).path;
		
		if (FLockerApp.appContext.getContentResolver().delete(
				DiyMediaSetContract.contentUri, "path =? ", new String[] { path }) > 0) {
			// Deleting the saved row falls back to the default row before the removal, so select
			// still finds the old row and hides its marker.
			if (savedIndex == position) {
				select(0);
			} else if (savedIndex > position) {
				// A saved row after the deleted one shifts down by one without rewriting settings.
				// For example, savedIndex 3 and delete 1 gives 2.
				savedIndex--;
			}
			// Removed only after savedIndex has been adjusted, which keeps it pointing at the same
			// item.
			removeItem(position);
			updateScrollRange();
		}
	}

	@Override
	public final void onPause() {
		try {
			super.onPause();
			
			if(saveReceiver != null) {
				FLockerApp.appContext.unregisterReceiver(saveReceiver);
				saveReceiver = null;
			}
			if (label != null) {
				label.release();
				label = null;
			}
			if (backIcon != null) {
				backIcon.release();
				backIcon = null;
			}
			if (musicIcon != null) {
				musicIcon.release();
				musicIcon = null;
			}
			hitRect = null;
			// Undoes the flag set when the picker activity was launched.
			GlobalParam.isTablet = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final boolean onTap() {
		if (owner != null)
			owner.switchWidget((byte) 1);
		return true;
	}

}
