/*
 * Runs a pull-up panel drawn over the screen with OpenGL. A touch that starts on a button near the
 * bottom builds a vertical stack of items (an optional arrow, an unread list, a count header and a
 * controller) and animates it open. A byte state machine drives it: setState applies each mode's
 * side effects, onInit advances the current mode by one frame, onTouch moves between modes from
 * touch input, and onDraw paints a stencil-clipped blur, the button and each item. scrollY lifts
 * the stack up to -viewHeight, and motion past that goes into overScroll, bounded below by
 * scrollLimit from layoutItems. Items report back through the callback methods, which relayout or
 * change state.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import android.graphics.RectF;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.brilezo.lock.blur.GaussBlur;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.WaterfallCallback;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.object.functional.UnreadWaterfall;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.recent.PendingNotice;
import com.brilezo.lock.sync.UserLoginManager;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.FileLogger;
import com.taltenia.Sprite;
import com.taltenia.loader.TextureLoader;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public final class WaterfallsFlow extends LockElement implements
		WaterfallCallback {
	/**
	 * Index into snapOffsets for the bounce in STATE_OVERSCROLL_OUT; set back to 0 by resetState
	 * and on entering STATE_SCROLL.
	 */
	private byte stepIndex;
	private static final byte STATE_IDLE = 0;
	private static final byte STATE_FLING = 1;
	private static final byte STATE_SCROLL = 2;
	private static final byte STATE_HIDE = 3;
	private static final byte STATE_OVERSCROLL_OUT = 4;
	private static final byte STATE_RELIEVE_1 = 5;
	private static final byte STATE_RELIEVE_2 = 6;
	private static final byte STATE_RELIEVE_3 = 7;
	private static final byte STATE_RELIEVE_4 = 8;
	private static final byte STATE_RELIEVE_5 = 9;
	private byte state;
	/**
	 * Touch area tested against a gesture's start point: the padded button while idle, and the
	 * band from the stack's top edge to the view bottom once in STATE_SCROLL.
	 */
	private RectF triggerRect;
	private float triggerDistance;
	private float maxVelocity;
	private float velocity;
	/**
	 * How far the stack is lifted, zero or negative; -viewHeight means fully open.
	 */
	private float scrollY;
	/**
	 * Extra scroll applied once fully open; touch input keeps it between scrollLimit and 0.
	 */
	private float overScroll;
	private float scrollLimit;
	private float pullDistance;
	/**
	 * Downward shift of the whole drawn stack during the drag-to-dismiss states (STATE_HIDE,
	 * STATE_RELIEVE_3, STATE_RELIEVE_4).
	 */
	private float dragOffset;
	private float itemSpacing;
	private float listWidth;
	private float topOffset;
	private float viewHeight;
	private float panelHeight;
	private WaterfallArrow leadComponent;
	private WaterfallsFlowController fallbackComponent;
	private WaterfallItem focusedItem;
	private ArrayList<WaterfallItem> items;
	private float snapThreshold;
	private float[] snapOffsets;
	private float maxScroll;
	private boolean flinging;
	private boolean flingReverse;
	/**
	 * Eased toward 0 or buttonBaseOffset each drawn frame and added to the blur clip edge when the
	 * panel is enabled.
	 */
	private float buttonOffset;
	private float buttonSize;
	private float buttonHeight;
	private Sprite defaultButtonImage;
	private Sprite clickButtonImage;
	private float buttonMaxY;
	private float buttonBaseOffset;
	private boolean snapEnabled;
	private float strokeWidth = 1.0f;
	private String configText;
	private boolean dragging;
	private float rectPadding;
	private FlowCountHeader topComponent;
	/**
	 * Read from preferences; when false, no arrow, header or controller is built and the unread
	 * list is created invisible.
	 */
	private boolean withPanel;

	public WaterfallsFlow(String name) {
		super(name);
		items = new ArrayList<WaterfallItem>();
		// Sizes here are in unscaled units; onLoad multiplies them by the density.
		triggerDistance = 80.0f;
		itemSpacing = 48.0f;
		listWidth = 672.0f;
		triggerRect = new RectF();
		maxVelocity = 80.0f;
		state = STATE_IDLE;
		snapThreshold = 30.0f;
		snapOffsets = new float[] { 30.0f, -15.0f, -10.0f, 15.0f, 10.0f };
		buttonSize = 42.0f;
		buttonHeight = 42.0f;
		rectPadding = 5.0f;
		buttonMaxY = 758.0f;
		buttonBaseOffset = 42.0f;
		snapEnabled = true;
	}

	/**
	 * Returns to the closed state: clears scroll, drag and fling values, drops component
	 * references, then releases and removes every item from back to front so each removal by index
	 * leaves the unvisited entries in place.
	 */
	private void resetState() {
		GaussBlur.reset();
		stepIndex = 0;
		scrollLimit = 0.0F;
		dragOffset = 0.0f;
		topComponent = null;
		fallbackComponent = null;
		leadComponent = null;
		scrollY = 0.0F;
		overScroll = 0.0F;
		maxScroll = 0.0F;
		velocity = 0.0F;
		flinging = false;
		flingReverse = false;
		focusedItem = null;
		pullDistance = 0.0F;
		snapEnabled = true;
		if (items != null && !items.isEmpty()) {
			for (int idx = items.size() - 1; idx >= 0; idx--) {
				WaterfallItem item = items.get(idx);
				if (item != null) {
					item.release();
				}
				items.remove(idx);
			}
		}
		// STATE_SCROLL overwrites triggerRect with the stack band, so the button area is rebuilt
		// here.
		updateTriggerRect();
	}

	// The pull button's touch area, centred horizontally near the bottom of the screen.
	private void updateTriggerRect() {
		// Same base as topOffset in computeLayoutMetrics, plus 800 density-scaled units.
		float bottomEdge = GlobalParam.usableHeight + GlobalParam.navBarHeight
				- GlobalParam.longSide * getDensity() + 800.0f * getDensity();
		float topEdge = bottomEdge - buttonHeight;
		float left = GlobalParam.minScreenSize / 2 - buttonSize / 2.0f;
		float right = left + buttonSize;
		// Padding widens the target on every side; at density 1 a 42-wide button with padding 5
		// gives a 52-wide rect.
		triggerRect.set(left - rectPadding, topEdge - rectPadding, right
				+ rectPadding, bottomEdge + rectPadding);
	}

	/**
	 * Builds the items in stack order: arrow (panel only), the unread list when any notices or
	 * custom entries exist, a header only if that list has height, and a controller sized to the
	 * rest. It then sets maxScroll, picks the focused item and lays everything out.
	 */
	private void layoutComponents(byte mode) {
		float arrowHeight = 0.0f;
		if (withPanel) {
			WaterfallArrow arrow = new WaterfallArrow(getDensity());
			addItem(arrow);
			leadComponent = arrow;
			arrowHeight = arrow.getHeight();
		}

		float remaining = viewHeight - arrowHeight;
		float unreadHeight = 0.0f;
		// Merges notices, custom items and custom layers, in that order, into one list for the
		// unread component.
		ArrayList pendingList = new ArrayList();
		ArrayList<PendingNotice> noticeList = GlobalParam.getNotifications();
		if (noticeList != null && noticeList.size() != 0) {
			pendingList.addAll(noticeList);
		}
		if (GlobalParam.diyItems != null
				&& GlobalParam.diyItems.size() != 0) {
			pendingList.addAll(GlobalParam.diyItems);
		}
		if (GlobalParam.diyLayers != null && GlobalParam.diyLayers.size() != 0) {
			pendingList.addAll(GlobalParam.diyLayers);
		}

		if (pendingList.size() != 0) {
			float defaultWidth = withPanel ? listWidth : viewHeight;
			UnreadWaterfall unreadComponent = new UnreadWaterfall(
					getDensity(), getSizeUnit(), defaultWidth, pendingList);
			unreadComponent.visible = withPanel;
			unreadComponent.enabled = true;
			unreadComponent.loadResources();
			addItem(unreadComponent);
			unreadHeight = unreadComponent.getHeight();
		}
		// With no unread content, the arrow is flagged visibleAtEdge.
		if (unreadHeight == 0.0f && leadComponent != null) {
			leadComponent.visibleAtEdge = true;
		}
		remaining -= unreadHeight;
		if (withPanel) {
			float headerHeight = 0.0f;
			FlowCountHeader header = null;
			if (unreadHeight != 0.0f) {
				header = new FlowCountHeader(getDensity(), true);
				addItem(header);
			}
			topComponent = header;
			if (topComponent != null) {
				headerHeight = topComponent.getHeight();
			}
			remaining -= headerHeight;
			// Arrow, header and controller together fill exactly viewHeight.
			panelHeight = viewHeight - arrowHeight - headerHeight;
			fallbackComponent = new WaterfallsFlowController(getDensity(),
					panelHeight);
			addItem(fallbackComponent);
		}

		// Example: viewHeight 1920, no panel, unread list 600 tall gives remaining 1320 and
		// maxScroll 600, so opening stops with just the list shown. If nothing remains, the stack
		// opens fully.
		if (remaining > 0.0f && unreadHeight != 0.0f) {
			this.maxScroll = viewHeight - remaining;
		} else {
			this.maxScroll = viewHeight;
		}

		// Mode 0 comes from the idle pull and focuses the header, or else the controller; mode 3
		// from setState leaves focusedItem unchanged.
		if (mode == 0) {
			if (topComponent != null) {
				focusedItem = topComponent;
			} else if (fallbackComponent != null) {
				focusedItem = fallbackComponent;
			}
		}
		layoutItems();
	}

	private void addItem(WaterfallItem item) {
		if (items != null) {
			// Registering this as listener routes the item's callbacks to onItemAdded,
			// onItemRemoved and the others below.
			item.setListener(this);
			items.add(item);
		}
	}

	private void loadPanelSetting() {
		this.withPanel = FlockerPreferences.isWaterfallFlowEnabled(FLockerApp.appContext);
	}

	private void loadConfigText() {
		// Reads the stored user id and flushes the prefs object; an empty id makes the login
		// manager check the connection.
		AccountPrefs dao = new AccountPrefs(FLockerApp.appContext);
		this.configText = dao.getUserId();
		dao.flush();
		if (TextUtils.isEmpty(configText)) {
			UserLoginManager.getInstance().checkConnection();
		}
	}

	private void computeLayoutMetrics() {
		// Can be negative when longSide times density exceeds the usable height plus nav bar.
		topOffset = GlobalParam.usableHeight
				+ GlobalParam.navBarHeight
				- (GlobalParam.longSide * getDensity() * 1f);
		viewHeight = GlobalParam.usableHeight
				+ GlobalParam.navBarHeight;
	}

	// Stacks the items below the current scroll position and recomputes the scroll limit.
	private void layoutItems() {
		// Items start at viewHeight + scrollY: the view bottom when closed, the top when scrollY
		// is -viewHeight. Each item receives the clamped offset of the one before it, so
		// overScroll is passed down the chain. minY sums earlier heights but skips UnreadWaterfall
		// items.
		float currentY = viewHeight + scrollY;
		float offset = overScroll;
		if (items != null && items.size() != 0) {
			float accumulatedHeight = 0.0f;
			for (WaterfallItem item : items) {
				if (item != null) {
					item.fixed = false;
					item.setPosition(currentY, offset);
					item.minY = accumulatedHeight;
					currentY += item.getHeight();
					if (!(item instanceof UnreadWaterfall)) {
						accumulatedHeight += item.getHeight();
					}
					offset = item.getClampedOffset();
				}
			}

			WaterfallItem last = items
					.get(items.size() - 1);
			if (last != null) {
				last.fixed = true;
			}
		}

		// Example: items totalling 2400 in a 1920 view, with slide limits summing to 300, give
		// scrollLimit -(300 + 480) = -780.
		float totalHeight = 0.0f;
		float totalOverscroll = 0.0f;
		if (items != null) {
			for (WaterfallItem item : items) {
				if (item != null) {
					totalHeight += item.getHeight();
					totalOverscroll += item.getSlideLimit();
				}
			}
		}

		float diff = totalHeight - viewHeight;
		if (diff < 0.0f) {
			diff = 0.0f;
		}
		scrollLimit = -(totalOverscroll + diff);
	}

	public final void setState(byte newState) {
		switch (newState) {
		case STATE_IDLE:
			resetState();
			break;
		// Makes triggerRect the band from the stack's top edge to the view bottom; when fully open
		// that band starts at 0.
		case STATE_SCROLL: 
			snapEnabled = false;
			stepIndex = 0;
			triggerRect.set(0.0F, viewHeight + scrollY,
					GlobalParam.minScreenSize, viewHeight);
			break;
		case STATE_HIDE:
		case STATE_RELIEVE_3: 
			snapEnabled = true;
			break;
		case STATE_OVERSCROLL_OUT: 
			// Items are built with mode 3 only when none exist yet; this case then falls through
			// to default.
			if (items == null || items.size() == 0) {
				layoutComponents((byte) 3);
			}
		default:
			break;
		}
		// The new state is stored after its side effects, so in the idle case resetState runs
		// before state becomes STATE_IDLE.
		state = newState;
	}

	// Advances the animation of the current state by one frame.
	@Override
	public final void onInit() {
		switch (state) {
		case STATE_SCROLL:
			// Fling speed drops by 3 per frame while its magnitude exceeds 10, then by 1; 14 gives
			// 11, 8, 7, 6. A positive (reverse) fling stops at overScroll 0, a negative one stops
			// at scrollLimit.
			if (flinging) {
				if (flingReverse) {
					velocity = velocity
							- (velocity > 10.0f ? 3 : 1);
					overScroll = overScroll + velocity;
					if (velocity <= 0.0f) {
						velocity = 0.0f;
						flinging = false;
					}
					if (overScroll >= 0.0f) {
						velocity = 0.0f;
						overScroll = 0.0F;
						flinging = false;
					}
				} else {
					velocity = velocity
							+ (velocity < -10.0f ? 3 : 1);
					overScroll = overScroll + velocity;
					if (velocity >= 0.0f) {
						velocity = 0.0f;
						flinging = false;
					}
					if (overScroll <= scrollLimit) {
						velocity = 0.0f;
						flinging = false;
						overScroll = scrollLimit;
					}
				}
			}
			layoutItems();
			break;
		case STATE_HIDE: 
			// Each frame dragOffset grows by a fifth of -(scrollY + dragOffset), capped at
			// maxVelocity; from scrollY -1000 at density 1 the first step is 200, capped to 80. A
			// step of 1 or less resets to idle.
			velocity = -(scrollY + dragOffset) / 5.0f;
			if (velocity > maxVelocity) {
				velocity = maxVelocity;
			}
			if (velocity <= 1.0f) {
				overScroll = 0.0F;
				scrollY = 0.0F;
				setState(STATE_IDLE);
			} else {
				dragOffset = dragOffset + velocity;
			}
			break;
		case STATE_OVERSCROLL_OUT: 
			// Speed is the distance still to travel toward -maxScroll, capped at maxVelocity.
			velocity = maxScroll + scrollY;
			if (velocity > maxVelocity) {
				velocity = maxVelocity;
			}
			// Near the target, step through the bounce offsets.
			if (velocity <= snapThreshold && stepIndex < snapOffsets.length) {
				// Trace: step 0 subtracts snapOffsets[0] twice, so speed stays equal to the
				// remaining distance and the frame lands on the target. Steps 1 to 4 give speeds
				// -15, -10, 15, 10 (density-scaled), moving down 15 and 10 and then back up, a net
				// zero. Only after all five steps does the snap to -maxScroll end the animation.
				if (stepIndex == 0) {
					velocity = snapOffsets[0] - velocity;
				} else {
					velocity = 0.0f;
				}
				velocity = snapOffsets[stepIndex++] - velocity;
			}
			if (velocity <= 1.0f && stepIndex >= snapOffsets.length) {
				scrollY = -maxScroll;
				setState(STATE_SCROLL);
			} else {
				scrollY = scrollY - velocity;
			}
			layoutItems();
			break;
		case STATE_FLING:
		case STATE_RELIEVE_1: 
			if (focusedItem != null) {
				// Closes the gap between the focused item's top and its minY, capped per frame.
				// Once fully open the motion goes into overScroll; otherwise scrollY moves, and
				// any overshoot past -viewHeight is clamped and folded into overScroll.
				velocity = focusedItem.getTop() - focusedItem.minY;
				if (velocity > maxVelocity) {
					velocity = maxVelocity;
				}
				if (velocity <= 1.0f) {
					setState(STATE_SCROLL);
				}
				if (-scrollY == viewHeight) {
					snapEnabled = false;
					overScroll = overScroll - velocity;
				} else {
					scrollY = scrollY - velocity;
					if (-scrollY > viewHeight) {
						float excess = viewHeight + scrollY;
						overScroll = overScroll - excess;
						scrollY = -viewHeight;
						snapEnabled = false;
					}
				}
				layoutItems();
			} else {
				setState(STATE_SCROLL);
			}
			break;
		case STATE_RELIEVE_2: 
			// Eases overScroll back toward 0 by a fifth of its value per frame, snapping when the
			// step is 1 or less.
			velocity = -overScroll / 5.0f;
			if (velocity > maxVelocity) {
				velocity = maxVelocity;
			}
			overScroll = overScroll + velocity;
			if (velocity <= 1.0f) {
				overScroll = 0.0F;
				setState(STATE_SCROLL);
			}
			layoutItems();
			break;
		case STATE_RELIEVE_4: 
			// Shrinks dragOffset by a fifth per frame back to 0, then resumes STATE_SCROLL.
			velocity = dragOffset / 5.0f;
			if (velocity > maxVelocity) {
				velocity = maxVelocity;
			}
			if (velocity <= 1.0f) {
				dragOffset = 0.0F;
				setState(STATE_SCROLL);
			} else {
				dragOffset = dragOffset - velocity;
			}
			break;
		case STATE_RELIEVE_5: 
			// While the finger is not dragging, scrollY eases toward -pullDistance; with
			// pullDistance 80 from 0 the steps are 16, then 12.8, and so on.
			if (!dragging) {
				velocity = (pullDistance + scrollY) / 5.0f;
				if (velocity > maxVelocity) {
					velocity = maxVelocity;
				}
				if (velocity <= 1.0f) {
					overScroll = 0.0F;
					scrollY = -pullDistance;
				} else {
					scrollY = scrollY - velocity;
				}
			}
			layoutItems();
			break;
		default:
			break;
		}
		if (items == null || items.size() == 0) {
			return;
		}
		// Every item is reset after the frame's motion, including frames where the state did
		// nothing.
		for (WaterfallItem item : items) {
			if (item != null) {
				item.reset();
			}
		}
	}

	@Override
	public final void onLoad(GL10 gl) {
		// Each stored size is scaled by the density here. listWidth and buttonMaxY are also
		// shifted by topOffset, so computeLayoutMetrics must run first.
		super.onLoad(gl);
		loadPanelSetting();
		computeLayoutMetrics();
		maxVelocity *= getDensity();
		triggerDistance *= getDensity();
		itemSpacing *= getDensity();
		snapThreshold *= getDensity();
		buttonSize *= getDensity();
		buttonHeight *= getDensity();
		buttonBaseOffset *= getDensity();
		rectPadding *= getDensity();
		listWidth *= getDensity();
		listWidth += topOffset;
		buttonMaxY *= getDensity();
		buttonMaxY += topOffset;
		if (snapOffsets != null && snapOffsets.length != 0) {
			int snapLen = snapOffsets.length;
			for (int i = 0; i < snapLen; i++) {
				snapOffsets[i] = snapOffsets[i] * getDensity();
			}
		}
		defaultButtonImage = TextureLoader.loadTexture(
				"IMAGES/waterfalls_def_button.png");
		clickButtonImage = TextureLoader.loadTexture(
				"IMAGES/waterfalls_click_button.png");
		// Runs after scaling because the rect uses the scaled button size and padding.
		updateTriggerRect();
		setDepth(9888015);
		setObjType(103);
		setEditable(false);
		setNotEditShow(false);
		GaussBlur.reset();
		loadConfigText();
	}

	@Override
	public final void onDraw(GL10 gl, GlCanvas canvas) {
		boolean hasDrag = false;
		float clipY = 0.0F;
		
		// When open, the blur is clipped by stencil to the band from clipY down to viewHeight.
		// clipY is the stack's top edge, shifted by dragOffset in the drag states and by
		// buttonOffset when the panel is enabled.
		if (state != STATE_IDLE) {
			if (state == STATE_HIDE || state == STATE_RELIEVE_4 ||state == STATE_RELIEVE_3) {
				hasDrag = true;
				clipY = viewHeight + scrollY + dragOffset;
			} else {
				clipY = viewHeight + scrollY;
			}

			if (withPanel) {
				clipY += buttonOffset;
			}
			// Ease the button offset in or out.
			if (!snapEnabled && !(-scrollY < viewHeight)) {
				// Halves the gap each frame: toward 0 when fully open with snapping off, otherwise
				// toward buttonBaseOffset. A gap of 40 goes 20, 10, 5, 2.5, 1.25, then snaps.
				float adj = buttonOffset / 2.0f;
				if (adj <= 1.0f) {
					buttonOffset = 0.0F;
				} else {
					buttonOffset = buttonOffset - adj;
				}
			} else {
				float adj = (buttonBaseOffset - buttonOffset) / 2.0f;
				if (adj <= 1.0f) {
					buttonOffset = buttonBaseOffset;
				} else {
					buttonOffset = buttonOffset + adj;
				}
			}
			GlCanvas.beginStencilWrite(gl);
			// A clip edge above the screen is clamped to 0.
			canvas.fillRect(gl, 0, GlobalParam.minScreenSize, clipY <= 0.0f ? 0.0f : clipY, viewHeight,
					0 );
			GlCanvas.beginStencilTest(gl);
			GaussBlur.draw(gl, canvas);
			GaussBlur.fadeIn(gl, canvas);
			GlCanvas.endStencil(gl);
		}
		
		if (defaultButtonImage != null && clickButtonImage != null && withPanel) {
			// Drawn while not fully open or during a drag. drawY works out to viewHeight + scrollY
			// + buttonBaseOffset, plus dragOffset when dragging, capped at buttonMaxY. When closed
			// that lies below the view, so the cap sets the resting spot.
			if (-scrollY < viewHeight || hasDrag ) {
				float drawY = viewHeight - buttonHeight + scrollY
						+ buttonBaseOffset;
				if (hasDrag ) {
					drawY += buttonHeight + dragOffset;
				} else {
					drawY += buttonHeight;
				}
				if (drawY >= buttonMaxY) {
					drawY = buttonMaxY;
				}

				// The scale fits the texture's width to buttonSize; the default image is used only
				// while idle.
				float scale = buttonSize / defaultButtonImage.getWidth();
				canvas.drawTextureScaled(gl, state==STATE_IDLE?defaultButtonImage:clickButtonImage, GlobalParam.minScreenSize
						/ 2 - buttonSize / 2.0f, drawY, scale, scale);
			}
		}
		if (state != STATE_IDLE) {
			if (hasDrag) {
				// Shifts every item by dragOffset for the drag states; it is undone after the
				// loop.
				canvas.translate(0.0f, dragOffset);
			}
			if (items != null) {
				for (WaterfallItem item : items) {
					if (item != null) {
						float curTop = 0;
						float curHeight = 0;
						item.hidden = hasDrag ;
						// Enabled items are stencil-clipped to the band from their padding, at
						// least 1 high, and a divider is drawn 1 pixel above the bottom of that
						// band, or of the item itself when disabled.
						if (item.enabled) {
							curTop = item.getPadding();
							curHeight = item.getSpacing();
							if (!(curHeight > 0.0f)) {
								curHeight = 1.0f;
							}
							GlCanvas.beginStencilWrite(gl);
							canvas.fillRect(gl, 0, GlobalParam.minScreenSize, curTop, curTop
									+ curHeight, 0);
							GlCanvas.beginStencilTest(gl);
						}
						item.draw(gl, canvas);
						if (item.visible && withPanel) {
							float lineY = (item.enabled)?(curTop+curHeight):(item.getTop() + item.getHeight());
							lineY -= 1;
							canvas.drawLine(gl, 0.0f, lineY, GlobalParam.minScreenSize, lineY, strokeWidth, 1291845631);
						}
						if (item.enabled) {
							GlCanvas.endStencil(gl);
						}
					}
				}
			}
			if (hasDrag) {
				canvas.translate(0.0f, -dragOffset);
			}
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key while open starts hiding; returning false leaves the event unconsumed.
		if ((state != STATE_HIDE) && (state != STATE_IDLE)) {
			setState(STATE_HIDE);
		}
		return false;
	}
	
	@Override
	public final boolean onTouch(TouchTracker tracker) {
		switch (state) {
		case STATE_IDLE:
			// Only gestures starting on the button count. pullDistance is 0 only after resetState,
			// so items are built on the first move lock of a pull and not again while it is
			// nonzero.
			if (withPanel && triggerRect != null && triggerRect.contains(tracker.getStartPos().x, tracker.getStartPos().y)) {
				if (tracker.isMoveLocked()) {
					if (pullDistance == 0.0f) {
						if (AppFeatures.debugLog) {
							FileLogger.info("FL.MEleWaterfallsFlowComponents", "\u52a0\u8f7d\u5185\u5bb9\u7ec4\u4ef6");
						}
						layoutComponents((byte) 0);
					}
					pullDistance = triggerDistance;
					setState(STATE_RELIEVE_5);
				}
				return true;
			}
			break;
		// Animated states swallow every touch.
		case STATE_FLING:
		case STATE_HIDE:
		case STATE_OVERSCROLL_OUT:
		case STATE_RELIEVE_1:
		case STATE_RELIEVE_2:
		case STATE_RELIEVE_4:
			return true;
		case STATE_SCROLL:
			if (triggerRect != null) {
				if (tracker.isMoveLocked() && !tracker.isDragging()) {
					triggerRect.set(0.0F, viewHeight + scrollY,
							GlobalParam.minScreenSize, viewHeight);
				}
				if (triggerRect.contains(tracker.getStartPos().x,
						tracker.getStartPos().y)) {
					// Hit-tests each item against its band; the first item that handles the touch
					// stops the search.
					boolean handled = false;
					if (items != null) {
						for (WaterfallItem item : items) {
							if (item != null) {
								float curTop = 0.0f;
								if (item.enabled) {
									curTop = item.getPadding();
								} else {
									curTop = item.getTop();
								}
								RectF itemRect = new RectF(0.0F, curTop,
										GlobalParam.minScreenSize, item.enabled?item.getTotalHeight():(item.getTop() + item.getHeight()));
								if (itemRect.contains(tracker.getStartPos().x, tracker.getStartPos().y)
										&& item.onTouch(tracker)) {
									handled = true;
									break;
								}
							}
						}
					}
					// Without the panel, a touch is consumed with no scrolling until the stack is
					// fully open.
					if (handled || (!withPanel && -scrollY < viewHeight)) {
						flinging = false;
						return true;
					}
					// On this tracker report, a stack that is not fully open goes toward the
					// header on upward dy and hides on downward dy. When fully open, a dy of at
					// least 10 starts a fling reduced by 3 toward zero and truncated: dy -17.5
					// gives speed -14.
					if (tracker.isDisabled() && tracker.isDragging()) {
						if (-scrollY < viewHeight) {
							float dy = tracker.getDy();
							if (dy < 0.0f) {
								focusedItem = topComponent;
								setState(STATE_RELIEVE_1);
							} else if (dy > 0.0f) {
								setState(STATE_HIDE);
							}
						} else {
							float deltaY = tracker.getDy();
							if (Math.abs(deltaY) >= 10.0f) {
								flinging = true;
								float flingSpeed = deltaY > 0.0f ? deltaY - 3.0f : deltaY + 3.0f;
								flingReverse = flingSpeed > 0.0f;
								velocity = (int) flingSpeed;
							} else {
								flinging = false;
								velocity = 0.0f;
							}
						}
						return true;
					} else if (tracker.isDragging()) {
						if (-scrollY >= viewHeight) {
							scrollY = -viewHeight;
							overScroll = overScroll + tracker.getDy();
							if (overScroll <= scrollLimit) {
								overScroll = scrollLimit;
							} else if (overScroll > 0.0f) {
								overScroll = 0.0F;
							}
						} else {
							scrollY = scrollY + tracker.getDy();
							if (-scrollY >= viewHeight) {
								float excess = viewHeight + scrollY;
								scrollY = -viewHeight;
								overScroll = overScroll + excess;
								if (overScroll <= scrollLimit) {
									overScroll = scrollLimit;
									return true;
								} else if (overScroll > 0.0f) {
									overScroll = 0.0F;
									return true;
								}
							}
						}
						return true;
					} else if (!tracker.isMoveLocked()) {
						return true;
					}
					flinging = false;
					return true;
				} else {
					// A touch starting outside the stack band closes the panel.
					setState(STATE_HIDE);
				}
				return true;
			}
			break;
		case STATE_RELIEVE_3:
			// Closes if dragged at least 30 density units, if dy is at least 5, or if not
			// dragging; otherwise it springs back through STATE_RELIEVE_4. Dragging adds dy to
			// dragOffset, kept between 0 and viewHeight.
			if (tracker.isDisabled()) {
				if ((dragOffset >= 30.0f * getDensity()) || (tracker.getDy() >= 5.0f * getDensity())
						|| !tracker.isDragging()) {
					setState(STATE_HIDE);
				} else {
					setState(STATE_RELIEVE_4);
				}
				return true;
			} else if (tracker.isDragging()) {
				dragOffset = dragOffset + tracker.getDy();
				if (dragOffset <= 0.0f) {
					dragOffset = 0.0F;
					return true;
				} else if (dragOffset >= viewHeight) {
					dragOffset = viewHeight;
				}
				return true;
			}
			return true;
		case STATE_RELIEVE_5:
			// The first drag move jumps scrollY to -pullDistance, then follows dy. On the
			// tracker's disabled report, an upward dy of 5 density units or a lift past a third of
			// the view opens the panel; otherwise it closes.
			if (triggerRect != null && triggerRect.contains(tracker.getStartPos().x, tracker.getStartPos().y)) {
				if (tracker.isDisabled()) {
					dragging = false;
					if (tracker.getDy() <= -5.0f * getDensity()
							|| -scrollY >= viewHeight / 3.0f) {
						setState(STATE_FLING);
					} else if (tracker.getDy() >= 5.0f * getDensity()
							|| -scrollY <= viewHeight / 3.0f) {
						setState(STATE_HIDE);
					} else {
						setState(STATE_HIDE);
					}
				} else if (tracker.isDragging()) {
					if (!dragging) {
						dragging = true;
						scrollY = -pullDistance;
					}
					scrollY = scrollY + tracker.getDy();
				}
			}
			return tracker.isDragging();
		default:
			break;
		}
		return false;
	}

	@Override
	public final void onItemAdded(WaterfallItem item) {
		// Removes the reporting item from the list and releases it if it was present. When that
		// item is the unread list: without the panel everything resets; with it, the panel closes
		// if the controller is missing or empty, and the header count is turned off.
		boolean needRefresh = false;
		if (items != null && item != null) {
			if (item instanceof UnreadWaterfall) {
				needRefresh = true;
			}
			if (items.remove(item)) {
				item.release();
			}
		}
		if (needRefresh) {
			if (!withPanel) {
				setState(STATE_IDLE);
				return;
			}
			if (fallbackComponent == null || fallbackComponent.getItemCount() == 0) {
				setState(STATE_HIDE);
			}
			if (topComponent != null) {
				topComponent.countEnabled = false;
			}
		}

		layoutItems();
	}

	@Override
	public final void onItemRemoved(WaterfallItem item) {
		// Makes the reporting item the target that STATE_RELIEVE_1 scrolls toward.
		focusedItem = item;
		setState(STATE_RELIEVE_1);
	}

	@Override
	public final void onShow() {
		setState(STATE_IDLE);
	}

	@Override
	public final void onPostDraw() {
		// Rereads the preference and user id and recomputes metrics, so setting changes show on
		// the next layout.
		loadPanelSetting();
		computeLayoutMetrics();
		layoutItems();
		if (items != null) {
			for (WaterfallItem item : items) {
			}
		}
		loadConfigText();
	}

	@Override
	public final void onLoadStart() {
		layoutItems();
	}

	@Override
	public final void onScroll(float drag) {
		// Input goes to the same two fields as in onTouch: once fully open, drag feeds overScroll
		// and any positive part flows back into scrollY; otherwise scrollY moves, and any
		// overshoot past -viewHeight goes into overScroll. No scrollLimit clamp applies here.
		if (-scrollY >= viewHeight) {
			overScroll = overScroll + drag;
			if (overScroll > 0.0F) {
				float excess = overScroll;
				overScroll = 0.0F;
				scrollY = scrollY + excess;
			}
		} else {
			scrollY = scrollY + drag;
			if (-scrollY >= viewHeight) {
				float excess = viewHeight + scrollY;
				scrollY = -viewHeight;
				overScroll = overScroll + excess;
			}
		}
		layoutItems();
	}

	@Override
	public final void releaseAll() {
		super.releaseAll();
		// Must run before triggerRect is nulled, since resetState calls updateTriggerRect, which
		// writes into it.
		resetState();
		GaussBlur.release();
		triggerRect = null;
		if (defaultButtonImage != null) {
			defaultButtonImage.release();
			defaultButtonImage = null;
		}
		if (clickButtonImage != null) {
			clickButtonImage.release();
			clickButtonImage = null;
		}
	}

	@Override
	public final void onLoadEnd() {
		// Eases overScroll back to 0.
		setState(STATE_RELIEVE_2);
	}

	@Override
	public final void onRefresh() {
		// Enters the drag-to-dismiss mode handled in onTouch.
		setState(STATE_RELIEVE_3);
	}
}
