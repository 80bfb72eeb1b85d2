/*
 * Shows a horizontally scrolling strip of style icons for the unlock, time or date element and
 * applies the one the user taps. The constructor picks one of LockScene's shared style lists by
 * mode and lays out one rectangle per entry. draw paints those rectangles shifted by the
 * MomentumScroller offset, and handleEvent maps touches back through the same offset and slot
 * pitch. A press is recorded when the touch locks into a press and acted on at release, with the
 * choice written through LockSettings. onPause releases every texture and drops the lists; after
 * that, drawing and touch handling skip the strip.
 */
package com.brilezo.lock.diy;

import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;
import com.brilezo.lock.bean.DiySelfDateBean;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.MomentumScroller;
import com.brilezo.lock.device.OverlayCallback;
import com.brilezo.lock.object.element.DiyGroup;
import com.brilezo.lock.object.element.TimeDateWeekGroup;
import com.brilezo.lock.object.unlock.DiyUnlockObject;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.scene.LockScene;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class DiyDateSelector extends BaseScene implements
		OverlayCallback {
	private Sprite selectIcon;
	private float selectIconWidth = 24.0F;
	private float selectIconHeight = 24.0F;
	private MomentumScroller iconScroller;
	private float itemSize = 100.0F;
	private float rowHeight = 0.0F;
	private float itemMargin = 3.0F;
	private List<Sprite> icons = new ArrayList<>();
	private List<RectF> bounds = new ArrayList<>();
	private List<String> filebins = new ArrayList<>();
	/**
	 * Index of the icon under the current press, or -1 when none; set only on a locked press
	 * inside the row band, and cleared on release or stop.
	 */
	private int pressedIndex = -1;
	private float touchX;
	private float touchY;
	/**
	 * Index of the style whose filebin matches the saved one; with duplicate filebins the last
	 * match wins, because the layout loop keeps overwriting it.
	 */
	private int selectedIndex = -1;
	/**
	 * Always zero here, so it drops out of every bounds and pitch formula below.
	 */
	private float itemOffset;
	private String styleCode;
	/**
	 * Raised while a tapped style is being applied so draw shows the tip overlay, then lowered in
	 * the same touch pass.
	 */
	private boolean selecting;
	private TextLabel tipText;
	/**
	 * 1 selects unlock styles, 2 time styles and 3 date styles; other values leave dateBeans
	 * unset.
	 */
	private byte mode = -1;
	private List<DiySelfDateBean> dateBeans;

	public DiyDateSelector(LockScene engine, byte mode) {
		super(engine, (byte) 0, (byte) 1);
		this.mode = mode;
		if (this.mode == 1) {
			this.dateBeans = LockScene.unlockStyles;
		} else if (this.mode == 2) {
			this.dateBeans = LockScene.timeStyles;
		} else if (this.mode == 3) {
			this.dateBeans = LockScene.dateStyles;
		}
		// Layout reads dateBeans, so it must run after the mode has picked the list.
		onEmpty();
	}

	// Builds the scrollable row of style icons and marks the one currently saved.
	private void onEmpty() {
		// All sizes are design values scaled by textSize; at textSize 1.5 an item is 150 wide with
		// 4.5 margins.
		this.itemSize *= this.textSize;
		this.rowHeight = this.itemSize;
		this.selectIconWidth *= this.textSize;
		this.selectIconHeight *= this.textSize;
		this.itemMargin *= this.textSize;
		// The strip sits just above the toolbar row, from margin - itemHeight - rowHeight -
		// 2*itemMargin down to margin - itemHeight.
		RectF bounds = new RectF(0.0F, this.margin - this.itemHeight
				- this.rowHeight - this.itemMargin * 2.0F, this.width,
				this.margin - this.itemHeight);
		this.iconScroller = new MomentumScroller();
		this.iconScroller.setBounds(bounds);
		this.iconScroller.setListener(this);
		LockSettings local = new LockSettings();
		if (this.mode == 1) {
			// Mode 1 reads the unlock style code and the other modes share the second code. draw
			// and handleEvent show the badge and block re-picking only when the code is 210000 or
			// 110000.
			this.styleCode = local.getDefaultCode();
		} else {
			this.styleCode = local.getDefaultCode2();
		}
		String savedFilebin = null;
		this.selectIcon = TextureLoader.loadTexture("IMAGES/ui_item_select.png");
		if (this.mode == 1) {
			savedFilebin = local.getExtraText();
		} else if (this.mode == 2) {
			savedFilebin = local.getTimeDataBin(9033);
		} else if (this.mode == 3) {
			savedFilebin = local.getTimeDataBin(9034);
		}
		// When nothing is saved, the first entry is used, so the list must hold at least one bean.
		String filebin = TextUtils.isEmpty(savedFilebin)
				? this.dateBeans.get(0).filebin : savedFilebin;
		int size = this.dateBeans.size();
		this.itemOffset = 0.0F;
		// Five or more slots can be wider than the screen. Each slot spans itemSize plus two
		// margins, so five 100-wide slots with margin 3 total 530, and on a 480-wide scene the
		// scroll range is 50. Fewer items are left unscrollable.
		if (size >= 5) {
			this.iconScroller.setTopBound(
					size * (this.itemSize + this.itemMargin * 2.0F)
							- this.width, true);
		} else {
			this.iconScroller.setTopBound(0.0F, false);
		}
		// Time and date styles share one icon folder; unlock uses the other.
		String iconDir = this.mode == 1 ? "Scene1/210000/"
				: this.mode == 2 ? "Scene1/110000/"
						: this.mode == 3 ? "Scene1/110000/" : "Scene1/210000/";
		for (int j = 0; j < size; j++) {
			DiySelfDateBean dateBean = this.dateBeans.get(j);
			if (filebin.equals(dateBean.filebin))
				this.selectedIndex = j;
			Sprite sprite = TextureLoader.loadTexture(iconDir + dateBean.iconname);
			this.icons.add(sprite);
			// With itemOffset zero, slot j runs from itemMargin + j*(itemSize + 2*itemMargin) to
			// that value plus itemSize. For itemSize 100 and margin 3, slot 0 spans 3..103 and
			// slot 1 spans 109..209, a pitch of 106 that handleEvent divides by. Vertically the
			// slot fills the row band above the toolbar.
			RectF itemBounds = new RectF(this.itemOffset
					+ this.itemMargin
					+ (this.itemSize + (this.itemMargin + this.itemOffset)
							* 2.0F) * j, this.margin - this.itemHeight
					- this.rowHeight - this.itemMargin * 2.0F,
					this.itemMargin + this.itemOffset * (j * 2 + 1)
							+ this.itemSize * (j + 1) + this.itemMargin
							* 2.0F * j, this.margin - this.itemHeight
							- this.itemMargin * 2.0F);
			this.bounds.add(itemBounds);
			this.filebins.add(dateBean.filebin);
		}
		// The settings object is needed only for the reads above.
		local.close();
	}

	@Override
	public final void update2() {
		super.update2();
		// Momentum advances only while there are icons to scroll.
		if (this.icons != null && this.icons.size() > 0 && this.iconScroller != null) {
			this.iconScroller.animateStep();
		}
	}

	@Override
	public final void draw(GL10 gl, GlCanvas canvas) {
		super.draw(gl, canvas);
		// Sizes are compared because both lists are filled together; after onPause the null icons
		// list skips the whole strip.
		if (this.icons != null && this.icons.size() > 0
				&& this.icons.size() == this.bounds.size()) {
			float moveAmount;
			if (this.iconScroller != null) {
				moveAmount = this.iconScroller.getOffset();
			} else {
				moveAmount = 0.0F;
			}
			int size = this.icons.size();
			// The backdrop spans the full width, reaches two margins beyond the icon rectangles,
			// and is painted before the translation so it does not scroll.
			canvas.fillRect(gl, 0.0F, this.width,
					this.bounds.get(0).top - this.itemMargin * 2.0F,
					this.bounds.get(0).bottom + this.itemMargin * 2.0F,
					-1728053248);
			// Icons are drawn in strip coordinates shifted by the scroll offset; the matching
			// translate back below keeps later drawing unshifted.
			canvas.translate(moveAmount, 0.0F);
			for (int j = 0; j < size; j++) {
				float left = this.bounds.get(j).left - this.itemOffset;
				float right = this.bounds.get(j).right + this.itemOffset;
				float top = this.bounds.get(j).top;
				float bottom = this.bounds.get(j).bottom;
				int color;
				// The pressed slot gets its own fill colour.
				if (this.pressedIndex == j)
					color = -1308622848;
				else {
					color = -1306188507;
				}

				canvas.fillRect(gl, left, right, top, bottom, color);
				canvas.drawTexture(gl, this.icons.get(j), this.bounds.get(j));
				// The badge sits at the bottom-right corner of the saved style's slot.
				if ((this.styleCode.equals("210000") || this.styleCode.equals("110000"))
						&& this.selectedIndex == j && this.selectIcon != null) {
					canvas.drawTextureAligned(gl, this.selectIcon,
							this.bounds.get(j).right, this.bounds.get(j).bottom,
							this.selectIconWidth, this.selectIconHeight, 40, 1.0F);
				}
			}
			canvas.translate(-moveAmount, 0.0F);
		}
		if (this.selecting) {
			// The tip box is roundRadius tall and centred vertically in the area above the strip.
			// With margin 800 and radius 150, halfMargin is 325 and the box spans 325 to 475.
			float roundRadius = 150.0F * this.textSize;
			float screenSize = GlobalParam.minScreenSize;
			float halfMargin = (this.margin - roundRadius) / 2.0F;
			canvas.drawShadowRect(gl, 0.0F + screenSize, halfMargin, halfMargin + roundRadius);
			canvas.drawFadedRect(gl, 0.0F + screenSize, halfMargin, halfMargin + roundRadius,
					2.0F * this.textSize);
			if (this.tipText != null) {
				// The label is centred horizontally on the screen and vertically in the box.
				this.tipText.draw(gl, canvas, GlobalParam.minScreenSize >> 1,
						halfMargin + roundRadius / 2.0F, 3);
			}
		}
	}

	@Override
	public final boolean handleEvent(TouchTracker touch) {
		// The base scene gets the touch first; the strip only sees touches the base leaves
		// unhandled.
		boolean handled = super.handleEvent(touch);
		if (!handled) {
			if (this.icons != null && this.icons.size() > 0) {
				float scrollOffset;
				if (this.iconScroller != null) {
					// The scroller consumes drags, and its offset is read afterwards so hit
					// testing uses the current position.
					handled = this.iconScroller.onTouchEvent(touch);
					scrollOffset = this.iconScroller.getOffset();
				} else {
					scrollOffset = 0.0F;
					handled = false;
				}
				if (touch.isMoveLocked()) {
					// Subtracting the offset turns the screen x of the press start into strip
					// coordinates.
					this.touchX = touch.getStartPos().x - scrollOffset;
					this.touchY = touch.getStartPos().y;
					// The band tested is one row height above the toolbar; presses there are
					// claimed even when they land on no icon.
					if (this.touchY >= this.margin - this.itemHeight - this.rowHeight
							&& this.touchY <= this.margin - this.itemHeight) {
						handled = true;
					}
					if (this.touchY >= this.margin - this.itemHeight - this.rowHeight
							&& this.touchY <= this.margin - this.itemHeight) {
						// Truncating division by the pitch, 106 in the example, maps x 250 to slot
						// 2. x values in a slot's trailing margin still land on that slot.
						this.pressedIndex = (int) (this.touchX / (this.itemSize + (this.itemMargin + this.itemOffset) * 2.0F));
						// The entry already in use cannot be picked again.
						if (this.pressedIndex >= this.filebins.size()
								|| (this.styleCode.equals("210000") || this.styleCode.equals("110000"))
								&& this.pressedIndex == this.selectedIndex) {
							this.pressedIndex = -1;
						}
					}
				} else if (touch.isDisabled()) {
					// Release is judged by the last touch position, so sliding out of the band
					// before lifting cancels the choice.
					float releaseY = touch.getLastTouchPos().y;
					if (this.pressedIndex != -1
							&& releaseY >= this.margin - this.itemHeight - this.rowHeight
							&& releaseY <= this.margin - this.itemHeight) {
						this.selecting = true;
						// The tip label is built once and reused until onPause releases it.
						if (this.tipText == null) {
							this.tipText = new TextLabel();
							Paint paint = createPaint(-1, 21.0F);
							this.tipText.setText(FLockerApp.appContext.getString(R.string.tip_loadmoreapp), paint);
						}
						if (this.mode == 1) {
							// Mode 1 releases the toolbar and resets the unlock element's scale,
							// rotation and colour. It then stores the chosen filebin, passes the
							// selected scene code to SceneCodeSettings, and switches the style
							// code to 210000 with its resource file. Finally it rebuilds the clock
							// element and reports the choice.
							this.engine.releaseToolbar();
							this.selectedIndex = this.pressedIndex;
							int index = this.pressedIndex;
							String filebin = this.filebins.get(index);
							LockSettings settings = new LockSettings();
							settings.setFloatSetting(
									DiyUnlockObject.scaleKey, 1.0F);
							settings.setFloatSetting2(
									DiyUnlockObject.rotateKey, 0.0F);
							settings.setIntSetting(
									DiyUnlockObject.colorKey, -1);
							if (!filebin.equals(settings.getExtraText())) {
								settings.setExtraText(filebin);
							}
							String scenceCode = DiySceneDao.getSelectedCode(FLockerApp.appContext);
							settings.setExtraText(filebin);
							SceneCodeSettings sceneCodeSettings = new SceneCodeSettings(
									FLockerApp.appContext);
							SceneCodeSettings.setSceneCodeGuideFor("", GlobalParam.pageCount,
									scenceCode);
							sceneCodeSettings.close();
							this.styleCode = "210000";
							settings.setLogoText2("210000");
							settings.setResIdText("diy_unlock_v10.bin");
							settings.close();
							this.engine.replaceClockElement();
							StatisticsReporter.reportDiyDate("210000");
						} else if (this.mode == 2) {
							// Time styles apply only when the current object is a DiyGroup holding
							// exactly one child whose drawable is a TimeDateWeekGroup; otherwise
							// the tap changes nothing.
							if (this.engine.currentObject instanceof DiyGroup) {
								DiyGroup diyGroup = (DiyGroup) this.engine.currentObject;
								if (diyGroup.onLoadStart().size() == 1
										&& diyGroup.onLoadStart().get(0).getDrawable() instanceof TimeDateWeekGroup) {
									TimeDateWeekGroup timeGroup = (TimeDateWeekGroup) diyGroup
											.onLoadStart().get(0).getDrawable();
									// The group's centre is read before the reload and set as the
									// new anchor, so the reloaded style is anchored at the group's
									// centre.
									float centerX = diyGroup.getBounds().centerX();
									float centerY = diyGroup.getBounds().centerY();
									timeGroup.onLoadStart();
									timeGroup.setAlignMode();
									timeGroup.setAnchorX(centerX);
									timeGroup.setAnchorY(centerY);
									timeGroup.reload(this.filebins.get(this.pressedIndex));
									LockSettings settings = new LockSettings();
									// Time choices are stored under 9033; the date branch below
									// follows the same steps with 9034.
									settings.setTimeDataBin(9033, this.filebins.get(this.pressedIndex));
									settings.setDefaultCode2("110000");
									settings.setBinText("diy_timedate_v10.bin");
									settings.close();
									this.selectedIndex = this.pressedIndex;
								}
							}
						} else if (this.mode == 3 && this.engine.currentObject instanceof DiyGroup) {
							DiyGroup diyGroup = (DiyGroup) this.engine.currentObject;
							if (diyGroup.onLoadStart().size() == 1
									&& diyGroup.onLoadStart().get(0).getDrawable() instanceof TimeDateWeekGroup) {
								TimeDateWeekGroup timeGroup = (TimeDateWeekGroup) diyGroup
										.onLoadStart().get(0).getDrawable();
								float centerX = diyGroup.getBounds().centerX();
								float centerY = diyGroup.getBounds().centerY();
								timeGroup.onLoadStart();
								timeGroup.setAlignMode();
								timeGroup.setAnchorX(centerX);
								timeGroup.setAnchorY(centerY);
								timeGroup.reload(this.filebins.get(this.pressedIndex));
								LockSettings settings = new LockSettings();
								settings.setTimeDataBin(9034, this.filebins.get(this.pressedIndex));
								settings.setDefaultCode2("110000");
								settings.setBinText("diy_timedate_v10.bin");
								settings.close();
								this.selectedIndex = this.pressedIndex;
							}
						}
						// The overlay flag is lowered before the handler returns.
						this.selecting = false;
					}
					// Every press ends on release, whether or not it was applied.
					if (this.pressedIndex != -1)
						this.pressedIndex = -1;
				}
			} else {
				handled = false;
			}
		}
		return handled;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Re-reading the code keeps the badge and the re-pick guard in step with what settings now
		// hold.
		LockSettings settings = new LockSettings();
		if (this.mode == 1)
			this.styleCode = settings.getDefaultCode();
		else
			this.styleCode = settings.getDefaultCode2();
		settings.close();
	}

	@Override
	public final void onPause() {
		super.onPause();
		// After this the null lists make draw and handleEvent skip the strip.
		if (null != this.selectIcon) {
			this.selectIcon.release();
			this.selectIcon = null;
		}
		if (this.icons != null && this.icons.size() > 0) {
			for (Sprite sprite : this.icons) {
				sprite.release();
			}
			this.icons = null;
		}
		if (null != this.bounds) {
			this.bounds.clear();
			this.bounds = null;
		}
		if (null != this.filebins) {
			this.filebins.clear();
			this.filebins = null;
		}
		if (null != this.tipText) {
			this.tipText.release();
			this.tipText = null;
		}
		if (this.dateBeans != null) {
			// The beans belong to LockScene's shared style list; each one is told to destroy its
			// data, and only this reference is dropped.
			for (DiySelfDateBean dateBean : this.dateBeans) {
				dateBean.onDestory();
			}
			this.dateBeans = null;
		}
	}

	@Override
	public final void onCreate() {
		super.onCreate();
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onStop() {
		// Stopping clears any press highlight.
		this.pressedIndex = -1;
	}

	public final void onFinish() {
	}

	@Override
	public final float getContentHeight() {
		// The row plus the two margins around it, for example 100 + 2*3 = 106 at textSize 1.
		return this.rowHeight + this.itemMargin * 2.0F;
	}
}
