/*
 * Draws and drives a side panel of quick-launch app items on a GL canvas. The panel slides in from
 * the left screen edge, or from the right edge when GlobalParam.isSpecialMode is set, shows up to
 * nine items per page, and has move, edit and page buttons. setErrorListener must run before
 * drawing or touch, because it copies geometry from the layout, loads textures, builds the button
 * rectangles and fills the item list through reloadApps. onTouch opens the panel on an edge swipe,
 * routes taps to items or buttons, and lets the move button be dragged across the screen midpoint
 * to switch sides. Each frame, onDraw advances the slide, the first-launch hint pulse and the drag
 * snap-back from the state that onTouch leaves.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.NinePatchTexture;
import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.music.DrawUtil;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.scene.LockViewController;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.AdAsset;
import com.telmerex.flocker.common.data.FastAppDao;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.FileLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class EdgeContainer extends LockElement
{
	private Paint paint;
	
    private float stepX; // 每次绘制的步长
    private float currentX;
    private float currentY;
    /**
     * All app items in display order; page p holds indices p*ICONS_PER_PAGE up to, but not
     * including, (p+1)*ICONS_PER_PAGE.
     */
    ArrayList<SideBarItem> items;
    /**
     * Vertical gap between rows, set in setErrorListener to 1.5 times the layout's item gap.
     */
    private int itemSpacing;
    /**
     * Delay step passed to slideIn, so each item on a page starts its animation a little after the
     * one above it.
     */
    private int itemStagger;
   
    private NinePatchTexture backgroundTexture;
    /**
     * Panel width in pixels. The slide animation covers it in five frames, and touch code uses it
     * as the boundary between the panel and the rest of the screen.
     */
    int edgeWidth;
    private int initialY;
    
    /**
     * True while the current gesture started inside the active edge strip; every release clears
     * it.
     */
    private boolean touchedEdge;
    /**
     * True while the panel is open; onDraw draws items and buttons only when this is set and no
     * slide is running.
     */
    boolean expanded;
    
    private Rect leftBounds;
    private Rect rightBounds;
    /**
     * Panel bounds used while onRightSide is true; rightEdgeRect plays the same role for the left
     * side.
     */
    Rect leftEdgeRect;
    int edgeInsetX;
    int edgeMarginY;
    int touchSlop;
    int paddingLeft;
    int paddingRight;
    int labelWidth;
    /**
     * Marks the first showing; while set, expand updates the scene show count and onPostDraw
     * starts the hint pulse.
     */
    boolean firstLaunch;
    boolean showHint;
    float shadowWidth;
    float shadowHeight;
    /**
     * Frames left in the current slide. It starts at 5 and onDraw decrements it before each slide
     * frame.
     */
    private byte frameCounter;
    /**
     * Side the panel opens on; it follows GlobalParam.isSpecialMode whenever an edge is touched or
     * the panel is dragged across.
     */
    private boolean onRightSide;
    
    NinePatchTexture leftShadowTexture; 
    NinePatchTexture rightShadowTexture; 
    Paint labelPaint;
    boolean flingFast = false;
    private NinePatchTexture leftEdgeTexture; 
    private Rect rightEdgeRect;
    private NinePatchTexture rightEdgeTexture;
    
    /**
     * Hint pulse state: the opacity and inward offset of the edge handles, the offset added per
     * frame, and the frames left in the current phase.
     */
    private float shadowAlpha;
    private float shadowOffset;
    private float shadowStep;
    private byte animSteps;
    
    private float handleWidth;

    boolean pendingLoad;
    
    /**
     * Hint pulse phase: 0 fades the handles in while sliding them inward, 1 holds them for 500 ms,
     * 2 slides and fades them out.
     */
    private byte animPhase;
    private float leftShadowX;
    private float rightShadowX;
    /**
     * Wall-clock time when phase 1 began, used for the 500 ms hold.
     */
    private long animStartTime;
    boolean animating;
    
    private int lastTouchX;
    private int lastTouchY;
    
    /**
     * Button sprites. expand loads them, collapse and releaseAll release them, so they exist only
     * while the panel is open.
     */
    private Sprite moveButtonTexture; 
    private Sprite editButtonTexture;
    private Sprite pageButtonTexture;
    
    /**
     * Button size in unscaled pixels. Both width and height are multiplied by
     * GlobalParam.maxScale, so the buttons are square.
     */
    private static final int BUTTON_LITTLE_HEIGHT = 43;
    
	/**
	 * Sprite folder prefix, chosen in setErrorListener from the smaller screen dimension.
	 */
	private String resourceDir;
	
	/**
	 * The ...Right rectangles are used in special mode and the ...Left ones otherwise. Draw and
	 * touch code make the same choice, so what is drawn matches what is hit-tested.
	 */
	private RectF moveButtonRectRight;
	private RectF editButtonRectRight;
	private RectF pageButtonRectRight;
	private RectF moveButtonRectLeft;
	private RectF editButtonRectLeft;
	private RectF pageButtonRectLeft;
	
	/**
	 * Per-gesture flags: set when a touch goes down on a button, checked on release, and cleared
	 * at the end of every release.
	 */
	private boolean pressedMove = false;
	private boolean pressedEdit = false;
	private boolean pressedPage = false;
	
	/**
	 * Translation applied to the whole panel in onDraw while the move button is dragged or easing
	 * back.
	 */
	private float dragOffsetX = 0;
	private float dragOffsetY = 0;
	private float touchDownX = 0;
	private float touchDownY = 0;
	
	/**
	 * dragging starts once a press on the move button moves more than 10 px; snapping then eases
	 * the offset to zero over snapSteps frames.
	 */
	private boolean dragging = false;
	private boolean snapping = false;
	private int snapSteps = 5;
	
	/**
	 * Label showing "page/pageCount". It is created only when there is more than one page and is
	 * released before each relayout.
	 */
	private TextLabel pageIndicator;
	private int currentPage = 0;
	private int pageCount = 0;
	
	/**
	 * Page size; the layout formulas assume a full page centres nine rows, four above the middle
	 * one.
	 */
	private static final int ICONS_PER_PAGE = 9;
	
	private HashMap<Integer, String> iconPaths;
	
	private FunctionEdgeContainer layout;
	
	/**
	 * False while onLoad runs; onDraw and onTouch do nothing until it turns true.
	 */
	private boolean ready = false;
	
	/**
	 * True while the five-frame slide in or out is being drawn.
	 */
	boolean sliding = false;
	
	/**
	 * Creates the empty item list, sets the element's depth and object type, builds the white
	 * label paint and registers fastAppReceiver for the fast-app change action. Exceptions are
	 * only printed, so construction always completes.
	 */
	public EdgeContainer(String viewName) {
		super(viewName);
		try {
			items = new ArrayList<SideBarItem>();
			setDepth(9888030);
			setObjType(9012);
			labelPaint = DrawUtil.createDefaultPaint(Color.WHITE, 18, false, false);
			FLockerApp.appContext.registerReceiver(fastAppReceiver, new IntentFilter("com.brilezo.lock.fastapp.change"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lays items out again on the given side without their slide-in animation; the drag handler
	 * uses it after switching sides. It resets the slide fields the same way expand does and reads
	 * items.get(0), so at least one item is required. The startY argument is replaced at the start
	 * of every page.
	 */
	private void layoutItems(boolean onRightSide, float startY) {
		frameCounter = 5;
		currentY = leftEdgeRect.top;
		if(onRightSide) {
			stepX = - edgeWidth / (float)frameCounter; 
			currentX = leftEdgeRect.left + edgeWidth;
		} else {
			stepX = edgeWidth / (float)frameCounter;
			currentX = rightEdgeRect.left - edgeWidth;
		}
		// Every row is assumed to be as tall as the first item; the centring formulas below depend
		// on that.
		float iconSize  = items.get(0).getRowHeight();
		
		int counter = items.size();
		// Page count rounds up: 9 items give 1 page, 10 give 2, 18 give 2.
		pageCount = (counter - 1) / ICONS_PER_PAGE  + 1;

		paint = DrawUtil.createDefaultPaint(Color.LTGRAY, 12 * GlobalParam.maxScale, false, false);
		if (pageIndicator != null) {
			pageIndicator.release();
			pageIndicator = null;
		}
		if(pageCount > 1) {
			pageIndicator = new TextLabel();
			pageIndicator.setText((currentPage + 1) + "/" + pageCount, paint);
		}

		for (int i = 0; i < counter; i++) {
			// At the first index of each page startY is reset so that page is centred vertically;
			// later items stack below it by row height plus spacing.
			if(i % ICONS_PER_PAGE == 0) { 
				if(pageCount > 1) {
					// Only the last page can be partly filled, so only it needs the general
					// formula; full pages use the nine-row start.
					if((i / ICONS_PER_PAGE + 1) == pageCount) {
						if(counter % ICONS_PER_PAGE == 0) {
							startY = GlobalParam.usableHeight / 2.0f - iconSize / 2 - (itemSpacing + iconSize) * 4;
						}
						else {
							// Centres n = counter % 9 rows. For example, n = 4 with height h and
							// spacing s gives H/2 + s/2 - 2(s+h), which is half of the block
							// height 4h+3s above the middle.
							startY = GlobalParam.usableHeight / 2.0f
									+ ((counter % ICONS_PER_PAGE + 1) % 2) *  (itemSpacing / 2.0f) 
									- (counter % ICONS_PER_PAGE % 2) * (iconSize / 2.0f) - (counter % ICONS_PER_PAGE / 2) * (itemSpacing + iconSize);
						}
					} else {
						startY = GlobalParam.usableHeight / 2.0f - iconSize / 2 - (itemSpacing + iconSize) * 4;
					}
				} else {
					// Single page: the same centring with n = counter. For example, n = 3 gives
					// H/2 - h/2 - (s+h), which puts the middle row's centre on H/2.
					startY = GlobalParam.usableHeight / 2.0f 
							+ ((counter + 1) % 2) *  (itemSpacing / 2.0f) 
							- (counter % 2) * (iconSize / 2.0f) - (counter / 2) * (itemSpacing + iconSize);
				}
			}
			SideBarItem item = items.get(i);
			item.baseY = startY;
			// placeOnEdge sets the item's position for the side immediately, unlike slideIn in
			// expand.
			SideBarItem.placeOnEdge(item, onRightSide);
			startY += item.getRowHeight() + itemSpacing; 
		}
	}
	
	/**
	 * Closes the panel: dismisses every item, resets the slide toward the edge and releases the
	 * shadow and button sprites. When isAni is false, sliding turns on and onDraw fades the
	 * background out over five frames. When isAni is true, sliding stays off and the panel
	 * vanishes on the next frame.
	 */
	private void collapse(boolean isAni) {
		expanded = false;
		touchedEdge = false;
		flingFast = false;
		
		if (items != null) {
			int ssize = items.size();
            for(int i = 0; i < ssize; i++) {
            	items.get(i).dismiss();
            }
		}
		// sliding must be set before frameCounter is reset, because onDraw reads both together on
		// the next frame.
		sliding = !isAni;
		frameCounter = 5;
		
		if(rightEdgeRect != null)
			currentY = rightEdgeRect.top;
		// The outgoing direction is the opposite of expand. For example, with edgeWidth 200 on the
		// right side, stepX is +40 and the background moves from leftEdgeRect.left out past the
		// right edge.
		if(onRightSide) {
			stepX = edgeWidth / (float)frameCounter; 
			currentX = leftEdgeRect.left;
		} else {
			stepX = - edgeWidth / (float)frameCounter; 
			currentX = rightEdgeRect.left;
		}
		
		if(leftShadowTexture != null) { 
			leftShadowTexture.release();
			leftShadowTexture = null;
		}
		
		if(rightShadowTexture != null) { 
			rightShadowTexture.release();
			rightShadowTexture = null;
		}
		if(moveButtonTexture != null) {
			moveButtonTexture.release();
			moveButtonTexture = null;
		}
		if(editButtonTexture != null) {
			editButtonTexture.release();
			editButtonTexture = null;
		}
		if(pageButtonTexture != null) {
			pageButtonTexture.release();
			pageButtonTexture = null;
		}
	}
	
	/**
	 * Opens the panel on the given side. It reports the opening with a side-specific code, loads
	 * the move and edit sprites, starts the five-frame slide-in and gives every item a staggered
	 * slideIn. It always returns to page 0 and reads items.get(0), so the item list must not be
	 * empty.
	 */
	private void expand(boolean onRightSide, float startY) {
		expanded = true;
		StatisticsReporter.reportSideBarOpen(onRightSide ? 3 : 4);
		if(moveButtonTexture != null)
			moveButtonTexture.release();
		moveButtonTexture = TextureLoader.loadTexture(resourceDir + "side_move_button.png");
		if(editButtonTexture != null)
			editButtonTexture.release();
		editButtonTexture = TextureLoader.loadTexture(resourceDir + "side_edit_button.png");
		// First opening only: increments the stored show count, saves it under this element's
		// group, then clears firstLaunch so this runs once.
		if(firstLaunch) {
			SceneCodeSettings settings = new SceneCodeSettings(FLockerApp.appContext);
			getGroup();
			int count = settings.getShowCount();
			count++;
			firstLaunch = false;
			settings.setSceneFlag(getGroup());
			settings.setSceneValue(getGroup(), count);
			settings.close();
			try {
				// Creates an empty marker file under the storage path, making its parent folders
				// first; failures are only printed.
				String path = GlobalParam.getStoragePath() + "/DockLock_Full/Data/ui3show.ini";
				File file = new File(path);
				if (file.exists() == false) {
					if (file.getParentFile().exists() == false) {
						file.getParentFile().mkdirs();
					}
					file.createNewFile();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		sliding = true;
		frameCounter = 5;

		currentY = leftEdgeRect.top;
		// The slide-in starts one panel width outside its final place and moves edgeWidth/5 per
		// frame. For example, with edgeWidth 200 on the right, it starts at leftEdgeRect.left +
		// 200 with stepX -40 and lands on leftEdgeRect.left after five frames.
		if (onRightSide) {
			stepX = -edgeWidth / (float) frameCounter;
			currentX = leftEdgeRect.left + edgeWidth;
		} else {
			stepX = edgeWidth / (float) frameCounter;
			currentX = rightEdgeRect.left - edgeWidth;
		}
		float iconSize = items.get(0).getRowHeight();

		int cnt = items.size();
		pageCount = (cnt - 1) / ICONS_PER_PAGE + 1;
		currentPage = 0;

		paint = DrawUtil.createDefaultPaint(Color.LTGRAY, 12 * GlobalParam.maxScale, false, false);
		if (pageIndicator != null) {
			pageIndicator.release();
			pageIndicator = null;
		}
		// The page sprite and indicator exist only with several pages; onDraw and onTouch check
		// pageCount > 1 before using them.
		if (pageCount > 1) {
			if(pageButtonTexture != null)
				pageButtonTexture.release();
			pageButtonTexture = TextureLoader.loadTexture(resourceDir + "side_page_bottom.png");
			pageIndicator = new TextLabel();
			pageIndicator.setText((currentPage + 1) + "/" + pageCount, paint);

		}

		for (int i = 0; i < cnt; i++) {
			if (i % ICONS_PER_PAGE == 0) {
				if (pageCount > 1) {
					if ((i / ICONS_PER_PAGE + 1) == pageCount) {
						if (cnt % ICONS_PER_PAGE == 0) {
							startY = GlobalParam.usableHeight / 2.0f - iconSize / 2 - (itemSpacing + iconSize) * 4;
						} else {
							startY = GlobalParam.usableHeight / 2.0f 
									+ ((cnt % ICONS_PER_PAGE + 1) % 2) * (itemSpacing / 2.0f) 
									- (cnt % ICONS_PER_PAGE % 2) * (iconSize / 2.0f) 
									- (cnt % ICONS_PER_PAGE / 2) * (itemSpacing + iconSize);
						}
					} else {
						startY = GlobalParam.usableHeight / 2.0f - iconSize / 2 - (itemSpacing + iconSize) * 4;
					}
				} else {
					startY = GlobalParam.usableHeight / 2.0f  
							+ ((cnt + 1) % 2) *  (itemSpacing / 2.0f)
							- (cnt % 2) * (iconSize / 2.0f) 
							- (cnt / 2) * (itemSpacing + iconSize);
				}
			}
			SideBarItem information = items.get(i);
			information.baseY = startY;
			// Item i waits i * itemStagger; with a stagger of 30, item 4 gets 120. Items on later
			// pages still get delays from their overall index here.
			information.slideIn(onRightSide, i * itemStagger);
			startY += information.getRowHeight() + itemSpacing;
		}
	}

	@Override
	public final void onInit() {
	}

	/**
	 * Rebuilds items from the visible fast-app records. If none are stored and the first-check
	 * preference is set, it asks FastAppDao to refresh and returns with the list empty. appsReady
	 * is taken from the side-app preference only when at least one app was found, and an open
	 * panel is expanded again so new items are laid out. Errors are logged and leave the list as
	 * far as it got.
	 */
	final void reloadApps() {
		try {
			items.clear();
			if (FastAppDao.countFastApps(FLockerApp.appContext) == 0 && FlockerPreferences.isFirstCheckFastApp()) {
				FastAppDao.refreshFastApps(FLockerApp.appContext);
				return;
			}
			List<AdAsset> lis = FastAppDao.queryVisibleFastApps(FLockerApp.appContext);
			int ssize = lis.size();
			if (ssize > 0) {
				for (int i = 0; i < ssize; i++) {
					SideBarItem item = new SideBarItem(this, (byte) 0);
					item.setAppInfo(lis.get(i));
					items.add(item);
				}
				appsReady = FlockerPreferences.isSideAppEnabled();
				if (appsReady && expanded) {
					expand(onRightSide, initialY);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			FileLogger.logError("MEleEdgeAppContainer loadShowEle() has error");
			FileLogger.error(e);
		}
	}

	/**
	 * onTouch ignores every gesture while this is false, so an empty or disabled app list can
	 * never open the panel.
	 */
	private boolean appsReady = false;

	BroadcastReceiver fastAppReceiver = new FastAppChangeReceiver(this);

    /**
     * Works out whether the first-show hint should play, using the scene settings and the
     * first-show time, and closes the settings on every path.
     */
    private void updateShowState() {
		SceneCodeSettings settings = new SceneCodeSettings(FLockerApp.appContext);
		firstLaunch = false;
		if (firstLaunch && FlockerUtils.isStorageAvailable()) {
			String path = GlobalParam.getStoragePath() + "/DockLock_Full/Data/ui3show.ini";
			File file = new File(path);
			if (file.exists()) {
				firstLaunch = false;
				settings.setSceneFlag(getGroup());
				settings.close();
				return;
			}
		}
		// A stored time of 0 means no time was recorded yet, so the current time is saved as the
		// first show.
		long sinceTime = settings.getFirstShowTime();
		if (sinceTime == 0) {
			sinceTime = System.currentTimeMillis();
			settings.setFirstShowTime(sinceTime);
		}
		// 24*60*60*1000 = 86,400,000 ms, so the hint applies only within one day of the first
		// show.
		if (firstLaunch && System.currentTimeMillis() - sinceTime < 24 * 60 * 60 * 1000) {
			showHint = true;
			firstLaunch = false;
		} else
			showHint = false;
		settings.close();
	}

	/**
	 * Takes all geometry from the given layout, loads the background and edge-handle nine-patches,
	 * calls reloadApps and builds the six button rectangles. With no items it clears the
	 * first-launch and hint flags and stops. Otherwise it refreshes the hint state and, if
	 * firstLaunch is still set, sets pendingLoad so the next onDraw calls onPostDraw.
	 */
	public final void setErrorListener(FunctionEdgeContainer layout) {
		this.layout = layout;
		// Density-scaled 6 px insets.
		edgeInsetX = (int) (6 * getDensity());
		edgeMarginY = (int)  (6 * getDensity());

		rightBounds = layout.rightTouchRect;
		leftBounds = layout.leftTouchRect;
		touchSlop = layout.edgePadding;
		paddingLeft = layout.descriptionPaddingLeft;
		paddingRight = layout.descriptionPaddingRight;
		labelWidth  = layout.descriptionWidth; 

		shadowWidth = getDensity() * 20;
		shadowHeight = getDensity() * 2;
		
		itemSpacing = (int) (layout.itemGap * 1.5f);
		itemStagger = layout.itemAnimDelay;
		iconPaths = layout.itemDescriptions;
		
		backgroundTexture = TextureLoader.loadNinePatch("ui_bg_v3_1.9.png", R.drawable.ui_bg_v3_1);
		
		animating = false;
		
		edgeWidth = layout.panelOffset;

		// New Rect objects sized and placed like the layout's view and side rectangles, so these
		// fields do not share the layout's Rect instances.
		leftEdgeRect = new Rect(0, 0, layout.viewRect.width(), layout.viewRect.height());
		leftEdgeRect.offsetTo(layout.viewRect.left, layout.viewRect.top);
		rightEdgeRect = new Rect(0, 0, layout.sideRect.width(), layout.sideRect.height());
		rightEdgeRect.offsetTo(layout.sideRect.left, layout.sideRect.top);
		leftEdgeTexture = TextureLoader.loadNinePatch("ui_bg_edge_l.9.png", R.drawable.ui_bg_edge_l);
		rightEdgeTexture = TextureLoader.loadNinePatch("ui_bg_edge.9.png", R.drawable.ui_bg_edge);
		
        reloadApps();
		
		// Screens whose smaller side is above 480 px use the hdpi sprites; all others use mdpi.
		resourceDir = "ui_mdpi/";
		if(GlobalParam.minScreenSize > 480)
			resourceDir = "ui_hdpi/";
		
		float buttonHeight = BUTTON_LITTLE_HEIGHT  * GlobalParam.maxScale;
		float buttonWidth = BUTTON_LITTLE_HEIGHT * GlobalParam.maxScale;
		
		// sideWidth is the distance from the panel's left edge to the right side of a
		// minScreenSize-wide screen. For example, 720 - 560 = 160 with a 64 px button gives (160 -
		// 64) / 2 = 48, so the button's left edge is 608 + 5 dp.
		float sideWidth = GlobalParam.minScreenSize - leftEdgeRect.left;
		moveButtonRectRight = new RectF(leftEdgeRect.left + (sideWidth - buttonWidth) / 2 + getDensity() * 5, 
				leftEdgeRect.top + getSizeUnit() * 20, 
				leftEdgeRect.left + (sideWidth - buttonWidth) / 2 + buttonWidth + getDensity() * 5, 
				leftEdgeRect.top + getSizeUnit() * 20  + buttonHeight);
		
		// The edit button's bottom edge sits 80 size units above the panel's bottom.
		editButtonRectRight = new RectF(leftEdgeRect.left + (sideWidth - buttonWidth) / 2 + getDensity() * 5, 
				leftEdgeRect.bottom - getSizeUnit() * 80 - buttonHeight, 
				leftEdgeRect.left + (sideWidth - buttonWidth) / 2 + buttonWidth + getDensity() * 5, 
				leftEdgeRect.bottom - getSizeUnit() * 80);
		
		// The page button sits directly above the edit button, separated by 20 size units.
		pageButtonRectRight = new RectF(leftEdgeRect.left + (sideWidth - buttonWidth) / 2 + getDensity() * 5, 
				leftEdgeRect.bottom - getSizeUnit() * 80 - buttonHeight * 2 - getSizeUnit() * 20, 
				leftEdgeRect.left + (sideWidth - buttonWidth) / 2 + buttonWidth + getDensity() * 5, 
				leftEdgeRect.bottom - getSizeUnit() * 80 - buttonHeight - getSizeUnit() * 20);
		

		// Left-side rectangles mirror the right-side ones from rightEdgeRect.right, shifted 5 dp
		// inward.
		moveButtonRectLeft = new RectF(rightEdgeRect.right - (sideWidth - buttonWidth) / 2 - getDensity() * 5 - buttonWidth, 
				rightEdgeRect.top + getSizeUnit() * 20, 
				rightEdgeRect.right - (sideWidth - buttonWidth) / 2 - getDensity() * 5, 
				rightEdgeRect.top + getSizeUnit() * 20  + buttonHeight);
		
		editButtonRectLeft = new RectF(rightEdgeRect.right - (sideWidth - buttonWidth) / 2 - getDensity() * 5 - buttonWidth, 
				rightEdgeRect.bottom - getSizeUnit() * 80 - buttonHeight, 
				rightEdgeRect.right - (sideWidth - buttonWidth) / 2 - getDensity() * 5, 
				rightEdgeRect.bottom - getSizeUnit() * 80);
		
		pageButtonRectLeft = new RectF(rightEdgeRect.right - (sideWidth - buttonWidth) / 2 - getDensity() * 5 - buttonWidth, 
				rightEdgeRect.bottom - getSizeUnit() * 80 - buttonHeight * 2 - getSizeUnit() * 20, 
				rightEdgeRect.right - (sideWidth - buttonWidth) / 2 - getDensity() * 5, 
				rightEdgeRect.bottom - getSizeUnit() * 80 - buttonHeight - getSizeUnit() * 20);
		
		// With no apps there is nothing to hint at, so the hint state is cleared and no pulse is
		// scheduled.
		if (items == null || items.size() <= 0) {
			firstLaunch = false;
			pendingLoad = false;
			showHint = false;
			return;
		}
		updateShowState();
		if(firstLaunch) {
			pendingLoad = true;
		}
	}

	/**
	 * Holds drawing and touch off through ready while the base class loads, then copies the saved
	 * special-mode (side) setting into GlobalParam. Exceptions while reading the settings are
	 * printed, and ready is still set.
	 */
	@Override
	public final void onLoad(GL10 gl) {
		ready = false;
		super.onLoad(gl);
		try {
			SceneCodeSettings settings = new SceneCodeSettings(FLockerApp.appContext);
			GlobalParam.isSpecialMode = settings.isSpecialMode();
			settings.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ready = true;
	}

	/**
	 * Draws one frame: the snap-back update, the translation by the drag offset, the deferred hint
	 * start, the hint pulse, then the panel slide or the open panel. The finally block undoes the
	 * translation and alpha scale even when drawing throws or returns early.
	 */
	@Override
	public final void onDraw(GL10 gl, GlCanvas canvas) {
		if(!ready) {
			return;
		}
		// 松手后的回弹动画
		if (snapping) {
			// Each frame removes offset / frames left, so the easing is linear. For example, 100
			// with 5 steps goes 80, 60, 40, 20, 0.
			float mx = dragOffsetX / snapSteps;
			float my = dragOffsetY / snapSteps;
			dragOffsetX -= mx;
			dragOffsetY -= my;
			if (--snapSteps == 0) {
				snapping = false;
			}
		}
		// The panel turns translucent while it is offset horizontally.
		canvas.setAlphaScale(dragOffsetX != 0 ? 0.85f : 1.0f);
		canvas.translate(dragOffsetX, dragOffsetY);
		try {
			if (pendingLoad) {
				pendingLoad = false;
				onPostDraw();
			}
			if (animating) {
				// Phase 0 runs while animSteps counts 4 down to 0. Adding (1 - alpha)/(animSteps +
				// 1) lands exactly on 1 at the last frame, since the divisor is then 1.
				if (animPhase == 0) {
					animSteps--;
					if (animSteps >= 0) {
						shadowOffset += shadowStep;
						shadowAlpha += (1.0f - shadowAlpha) / (animSteps + 1);
						
						// After five frames shadowOffset equals handleWidth, so the left handle
						// settles at x = -7 and the right one at minScreenSize + 7 - handleWidth.
						leftShadowX = -7 + shadowOffset - handleWidth;
						rightShadowX = GlobalParam.minScreenSize + 7 - shadowOffset;
						canvas.drawNinePatch(gl, leftEdgeTexture,
								leftShadowX, leftBounds.top, handleWidth,
								leftBounds.height(), shadowAlpha);
						canvas.drawNinePatch(gl, rightEdgeTexture, rightShadowX,
								leftBounds.top, handleWidth, 
								leftBounds.height(), shadowAlpha);
						
						// On reaching the end of the fade-in, phase 1 starts and its hold timer
						// begins.
						if (animSteps <= 0) {
							animPhase = 1;
							animStartTime = System.currentTimeMillis();
						}
					}
				} else if (animPhase == 1) {
					canvas.drawNinePatch(gl, leftEdgeTexture, leftShadowX,
							leftBounds.top, handleWidth, leftBounds.height(), 1.0f);
					canvas.drawNinePatch(gl, rightEdgeTexture, rightShadowX,
							leftBounds.top, handleWidth, leftBounds.height(), 1.0f);
					
					// After the 500 ms hold, phase 2 restarts the counters for the outward fade.
					if (System.currentTimeMillis() - animStartTime > 500) {
						animPhase = 2;
						shadowAlpha = 1;
						shadowOffset = 0;
						animSteps = 5;
					}
				} else if (animPhase == 2) {
					// In phase 2 the handles move outward from their phase-0 positions for the
					// frames while animSteps stays positive, and then the pulse ends.
					animSteps--;
					if (animSteps > 0) {
						shadowOffset += shadowStep;
						shadowAlpha -= 1.0f / animSteps;
						
						canvas.drawNinePatch(gl, leftEdgeTexture,
								leftShadowX - shadowOffset, leftBounds.top,
								handleWidth, leftBounds.height(), shadowAlpha);
						canvas.drawNinePatch(gl, rightEdgeTexture,
								rightShadowX + shadowOffset, leftBounds.top,
								handleWidth, leftBounds.height(), shadowAlpha);
						
					} else
						animating = false;
				}
			}
			// Opening slide: opacity rises 0.2, 0.4 ... 1.0 as frameCounter falls 4 to 0, and
			// currentX moves stepX each frame.
			if (expanded) {
				if (sliding) {
					frameCounter--;
					if (frameCounter >= 0) {
						canvas.drawNinePatch(gl, backgroundTexture, currentX,
								currentY, leftEdgeRect.width(), leftEdgeRect.height(), 1.0f - frameCounter * 0.2f);
						currentX += stepX;
						sliding = frameCounter <= 0 ? false : true;
					} else {
						sliding = false;
					}
				} else {
					// Static open panel: draws the background at its final rectangle, then only
					// the current page's items. For example, 12 items on page 1 draw indices 9 to
					// 11.
					canvas.drawNinePatch(gl, backgroundTexture, onRightSide ? leftEdgeRect
							: rightEdgeRect);
					if (items != null) {
						int end = (currentPage + 1) * ICONS_PER_PAGE > items.size() ? items.size() : (currentPage + 1) * ICONS_PER_PAGE;
						for (int i = currentPage * ICONS_PER_PAGE; i < end; i++) {
							SideBarItem item = items.get(i);
							item.draw(gl, canvas);
						}
					}
					if(moveButtonTexture != null && !moveButtonTexture.isLoaded()) {
						moveButtonTexture.render(gl);
					}
					if(editButtonTexture != null && !editButtonTexture.isLoaded()) {
						editButtonTexture.render(gl);
					}
					if(pageButtonTexture != null && !pageButtonTexture.isLoaded()) {
						pageButtonTexture.render(gl);
					}
					// Buttons are drawn on the rectangles for the current side; the page button
					// and indicator appear only with several pages.
					canvas.drawTexture(gl, moveButtonTexture, !GlobalParam.isSpecialMode ? moveButtonRectLeft : moveButtonRectRight);
					canvas.drawTexture(gl, editButtonTexture, !GlobalParam.isSpecialMode ? editButtonRectLeft : editButtonRectRight);
					if(pageCount > 1) {
						canvas.drawTexture(gl, pageButtonTexture, !GlobalParam.isSpecialMode ? pageButtonRectLeft : pageButtonRectRight);
						if(pageIndicator != null) {
							pageIndicator.draw(gl, canvas, !GlobalParam.isSpecialMode ? pageButtonRectLeft.centerX() : pageButtonRectRight.centerX(), !GlobalParam.isSpecialMode ? pageButtonRectLeft.centerY() : pageButtonRectRight.centerY(), 3);
						}
					}
				}
			} else {
				// Closing slide: opacity falls 0.8 down to 0 over five frames. Once it ends, a
				// closed panel draws nothing.
				if (sliding) {
					frameCounter--;
					if (frameCounter >= 0) {
						canvas.drawNinePatch(gl, backgroundTexture, currentX,
								currentY, leftEdgeRect.width(), leftEdgeRect.height(), frameCounter * 0.2f);
						currentX += stepX;
						sliding = frameCounter <= 0 ? false : true;
					} else {
						sliding = false;
					}
				} else
					return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			canvas.translate(-dragOffsetX, -dragOffsetY);
			canvas.resetAlphaScale();
		}
	}

	/**
	 * Back while the panel is open closes it with the animated slide and consumes the key; other
	 * keys go to the base class.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && expanded) {
			collapse(false);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Consumes Back releases while the panel is open.
	 */
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && expanded) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	/**
	 * Handles one touch update according to the tracker state: first contact (move-locked),
	 * release (disabled), ongoing press, or anything else. The return value tells whether this
	 * element claims the gesture. Touches are ignored entirely in testing mode, while not ready,
	 * when isReady() is true, or when no apps are enabled.
	 */
	@Override
	public final boolean onTouch(TouchTracker tracker) {
		if (isReady() || !ready || GlobalParam.isTesting) {
			return false;
		}
		boolean answered = true;
		if (items == null || items.size() == 0 || !appsReady) {
			return false;
		}
		// Gesture start: records the position and decides what was hit.
		if (tracker.isMoveLocked()) {
			int x = (int) tracker.getStartPos().x;
			int y = (int) tracker.getStartPos().y;
			lastTouchX = x;
			lastTouchY = y;
			if (expanded) {
				// A press on the move button only arms dragging; the pressed branch starts the
				// drag once the finger moves more than 10 px.
				if ((!GlobalParam.isSpecialMode ? moveButtonRectLeft : moveButtonRectRight).contains(x, y)) {
					touchDownX = x;
					touchDownY = y;
					dragOffsetX = 0;
					dragOffsetY = 0;
					pressedMove = true;
				} else if((!GlobalParam.isSpecialMode ? editButtonRectLeft : editButtonRectRight).contains(x, y)) {
					pressedEdit = true;
				} else if(pageCount > 1 && (!GlobalParam.isSpecialMode ? pageButtonRectLeft : pageButtonRectRight).contains(x, y)) {
					pressedPage = true;
				} else if (onRightSide && x < (GlobalParam.minScreenSize - edgeWidth) ||
						!onRightSide && x > edgeWidth) {
					// A touch left of a right-side panel, or right of a left-side panel, closes
					// it. For example, with a screen of 720 and edgeWidth 200, x < 520 closes a
					// right-side panel.
					collapse(false); 
				} else {
					// Otherwise the down event goes to the current page's items only.
					int end = (currentPage + 1) * ICONS_PER_PAGE > items.size() ? items.size() : (currentPage + 1) * ICONS_PER_PAGE;
					for (int i = currentPage * ICONS_PER_PAGE; i < end; i++) {
						items.get(i).onTouchEvent(tracker);
					}
				}
			} else {
				// Closed panel: only the strip for the current mode arms an edge swipe.
				flingFast = false;
				if (!GlobalParam.isSpecialMode && leftBounds.contains(x, y)) {
					touchedEdge = true;
					onRightSide = false;
				}
				else if (GlobalParam.isSpecialMode && rightBounds.contains(x, y)) {
					// touchedEdge stays set until release, so later moves in the same gesture are
					// checked as swipes.
					touchedEdge = true;
					onRightSide = true;
				}
				// If the layout reports itself open and the touch falls outside the panel width,
				// the layout's close is called with false.
				if(layout != null && layout.open && (GlobalParam.isSpecialMode && x > edgeWidth || 
						(!GlobalParam.isSpecialMode  && x < (GlobalParam.minScreenSize - edgeWidth)))) {
					layout.close(false);
				}
				answered = touchedEdge;
			}
		} else if (tracker.isDisabled()) {
			answered = touchedEdge;
			answered = answered || expanded;
			int x = (int) tracker.getLastTouchPos().x;
			int y = (int) tracker.getLastTouchPos().y;
			if (expanded) {
				// The edit action fires only if both press and release fall on the edit button; it
				// closes the panel without animation.
				if (pressedEdit && (!GlobalParam.isSpecialMode ? editButtonRectLeft : editButtonRectRight).contains(x, y)) {
					LockViewController.getInstance().setFastApp();
					collapse(true);
					answered = true;
				} else if(pressedPage && (!GlobalParam.isSpecialMode ? pageButtonRectLeft : pageButtonRectRight).contains(x, y)) {
					// The page button cycles pages, wrapping from the last page back to 0. It
					// replays slideIn with delays based on each item's position within the page.
					currentPage++;
					if(currentPage >= pageCount) {
						currentPage = 0;
					}
					int end = (currentPage + 1) * ICONS_PER_PAGE > items.size() ? items.size() : (currentPage + 1) * ICONS_PER_PAGE;
					for (int i = currentPage * ICONS_PER_PAGE; i < end; i++) {
						items.get(i).slideIn(onRightSide, (i % ICONS_PER_PAGE) * itemStagger);
					}
					if(pageIndicator != null)
						pageIndicator.setText((currentPage + 1) + "/" + pageCount, paint);
				} else if(!dragging) {
					// A tap on items is passed along until one item handles it, unless flingFast
					// is set, in which case every item on the page sees it.
					int end = (currentPage + 1) * ICONS_PER_PAGE > items.size() ? items.size() : (currentPage + 1) * ICONS_PER_PAGE;
					for (int i = currentPage * ICONS_PER_PAGE; i < end; i++) {
						SideBarItem item = items.get(i);
						boolean bFlag = item.onTouchEvent(tracker);
						if(!flingFast && bFlag)
							break;
					}
				} else { // 拖动了move按钮
					// A drop past the screen midpoint switches sides, saves special mode, lays the
					// items out for the new side and adjusts dragOffsetX for the new position.
					if (!GlobalParam.isSpecialMode) {
						if (x > GlobalParam.minScreenSize / 2.0f) { // 移动到了右边
							GlobalParam.isSpecialMode = true;
							onRightSide = true;
							SceneCodeSettings settings = new SceneCodeSettings(FLockerApp.appContext);
							settings.setSpecialMode(GlobalParam.isSpecialMode);
							settings.close();
							layoutItems(onRightSide, initialY);
							dragOffsetX = -(GlobalParam.minScreenSize - dragOffsetX - touchDownX);
						}
					} else {
						if (x < GlobalParam.minScreenSize / 2.0f) { // 移动到了左边
							GlobalParam.isSpecialMode = false;
							onRightSide = false;
							SceneCodeSettings settings = new SceneCodeSettings(FLockerApp.appContext);
							settings.setSpecialMode(GlobalParam.isSpecialMode);
							settings.close();
							layoutItems(onRightSide, initialY);
							dragOffsetX = GlobalParam.minScreenSize + dragOffsetX - (GlobalParam.minScreenSize -touchDownX);
						}
					}
					// Snap-back runs after every drag, whether or not the side changed.
					snapping = true;
				}
			}
			// A panel opened by a fast vertical fling closes on release without any slide or item
			// dismiss.
			if (flingFast) {
				expanded = false;
			}
			// Clears all per-gesture state, so the next first contact starts fresh.
			touchedEdge = false;
			pressedMove = false;
			pressedEdit = false;
			pressedPage = false;
			dragging = false;
			touchDownX = 0;
			touchDownY = 0;
		} else if (tracker.isPressed()) {
			if (expanded) {
				int x = (int) tracker.getCurPos().x;
				int y = (int) tracker.getCurPos().y;
				// 按住了move按钮并且超过了滑动响应距离
				if(pressedMove && !dragging && (Math.abs(x - touchDownX) > 10 || Math.abs(y - touchDownY) > 10)) {
					// Resetting snapSteps here gives every drag a full five-frame snap-back.
					snapSteps = 5;
					dragging = true;
				}
				if(dragging) {
					// The offset is measured from where the finger first touched the move button.
					dragOffsetX = x - touchDownX;
					dragOffsetY = y - touchDownY;
					return answered;
				}
				int end = (currentPage + 1) * ICONS_PER_PAGE > items.size() ? items.size() : (currentPage + 1) * ICONS_PER_PAGE;
				for (int i = currentPage * ICONS_PER_PAGE; i < end; i++) {
					SideBarItem item = items.get(i);
					item.onTouchEvent(tracker);
				}
			} else {
				if (touchedEdge) {
					// 只响应单指
					if (tracker.getPointerCount() > 1)
						return answered;
					// Swipe deltas are ignored until vertical movement exceeds 10 and horizontal
					// movement exceeds 5.
					float dy = Math.abs(tracker.getDeltaY());
					float dx = Math.abs(tracker.getDeltaX());
					if (dy > 10 && dx > 5) {
						// 非常快速的小滑动
						if (dy <= 100 * getSizeUnit() && dx > 10 * getDensity()) {
							// The panel opens only if the horizontal motion points away from its
							// edge. For example, a right-side panel needs a negative deltaX.
							if (onRightSide && tracker.getDeltaX() < 0
									|| !onRightSide && tracker.getDeltaX() > 0) {
								flingFast = false;
								expand(onRightSide, initialY);
							}
						} else {
							// 快速垂直拖动
							if (dy > 100 * getSizeUnit() && dx < 20 * getDensity()) {
								// flingFast marks this opening so the release branch closes the
								// panel again.
								flingFast = true;
								expand(onRightSide, initialY);
							}
						}
					}
				} else {
					// A press that began elsewhere can still arm touchedEdge if its start point
					// lies in the active strip.
					int x = (int) tracker.getStartPos().x;
					int y = (int) tracker.getStartPos().y;
					if (GlobalParam.isSpecialMode && rightBounds.contains(x, y)) {
						touchedEdge = true;
						onRightSide = true;
					} else if (!GlobalParam.isSpecialMode
							&& leftBounds.contains(x, y)) {
						touchedEdge = true;
						onRightSide = false;
					}
				}
			}
			// During a press the element claims the gesture once the edge was touched or the panel
			// is open.
			answered = touchedEdge;
			answered = answered || expanded;
		} else {
			// Any other tracker state is claimed only if an edge swipe is in progress.
			answered = touchedEdge;
		}
		return answered;
    }

	@Override
	public final void onTransformChanged() {
		super.onTransformChanged();
	}

	@Override
	public final void onDetach() {
		super.onDetach();
	}

	/**
	 * Each time the element is shown, the panel is hidden at once with no outgoing slide.
	 * Exceptions from collapse, such as before setErrorListener has set the rectangles, are only
	 * printed.
	 */
	@Override
	public final void onShow() {
		super.onShow();
		try {
			collapse(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * On first launch this starts the hint pulse. For example, edgeWidth 200 gives handleWidth 60,
	 * so each phase-0 frame moves 12 px from a starting opacity of 0.2. Otherwise the hint state
	 * is checked again if showHint is set, or the pulse is stopped.
	 */
	@Override
	public final void onPostDraw() {
		super.onPostDraw();
		if(firstLaunch) {
			animating = true;
			handleWidth = edgeWidth * 0.3f;
			shadowStep = handleWidth / 5.0f;
			animPhase = 0;
			shadowAlpha = 0.2f;
			shadowOffset = 0;
			animSteps = 5;
		} else {
			if (showHint)
				updateShowState();
			else
				animating = false;
		}
	}

	/**
	 * Calls clearLabel on every item before the base class prepares the frame.
	 */
	@Override
	public final void onPreDraw() {
		super.onPreDraw();
		if(items != null) {
            for(SideBarItem item : items) {
            	item.clearLabel();
            }
		}
	}

	/**
	 * Unregisters fastAppReceiver, recycles the items, releases every texture and label, and drops
	 * the layout and item list. The first exception stops the remaining releases and is only
	 * printed.
	 */
	@Override
	public final void releaseAll() {
		try {
			super.releaseAll();
			FLockerApp.appContext.unregisterReceiver(fastAppReceiver);
			for(SideBarItem item : items) {
				item.recycle();
			}
			if(leftShadowTexture != null) {
				leftShadowTexture.release();
			}
			leftShadowTexture = null;
			if(rightShadowTexture != null) {
				rightShadowTexture.release();
			}
			rightShadowTexture = null;
			if (rightEdgeTexture != null) {
				rightEdgeTexture.release();
			}
			rightEdgeTexture = null;
			if (leftEdgeTexture != null) {
				leftEdgeTexture.release();
			}
			leftEdgeTexture = null;
			if(moveButtonTexture != null) {
				moveButtonTexture.release();
				moveButtonTexture = null;
			}
			if(editButtonTexture != null) {
				editButtonTexture.release();
				editButtonTexture = null;
			}
			if(pageButtonTexture != null) {
				pageButtonTexture.release();
				pageButtonTexture = null;
			}
			if(pageIndicator != null) {
				pageIndicator.release();
				pageIndicator = null;
			}
			if(layout != null) {
				layout = null;
			}
			items.clear();
			items = null;
			backgroundTexture.release();
			backgroundTexture  = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
