/*
 * Draws and drives a GL quick-access panel with three parts: ten system toggles (Wi-Fi, mobile
 * data, ringer, media volume, keyguard, Bluetooth, location, airplane mode, brightness, one-key
 * lock), an optional rotating banner strip, and a scrolling four-column grid of app shortcuts. The
 * constructor sizes everything from GlobalParam.widthScale and picks a lockscreen or
 * non-lockscreen layout. onLoad and onPostDraw submit background work to GlobalParam.downloadPool,
 * and the static helpers markAdLoaded, reloadAppPositions and refreshAllToggles take the panel as
 * an argument so code outside the instance can update it. Each toggle has a fixed index in
 * toggleStates: refresh*State methods read the device, and refresh*Icon methods swap the texture
 * only when the state has changed. onTouch records which target a press began on and acts on
 * release, updateScroll steps the banner and fling animations every frame, and drawOverlay clips
 * the scrolled content to gridRect with a stencil.
 */
package com.brilezo.lock.object.functional;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.taltenia.loader.TextureLoader;
import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.BluetoothController;
import com.brilezo.lock.object.callback.ActionLinkCallback;
import com.brilezo.lock.object.callback.ObjectCallback;
import com.brilezo.lock.object.callback.ResultCallback;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.scene.LoadCallback;
import com.brilezo.lock.scene.LockViewController;
import com.brilezo.lock.service.FastAppService;
import com.brilezo.lock.stats.StatisticsReporter;
import com.brilezo.lock.prefs.ReappStore;
import com.brilezo.lock.sync.TaskScheduler;
import com.brilezo.lock.sync.BannerManager;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPrefs;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.AdAsset;
import com.telmerex.flocker.common.data.AdInfo;
import com.telmerex.flocker.common.data.FastAppDao;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.OneKeyCheckActivity;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.view.BaseView;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.lib.log.ProcessChecker;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.locker.api.dtd.app.AppPositionData;
import com.telmerex.locker.api.dtd.app.AppPositionResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class FastAppPanel extends ScrollableSprite {

	/**
	 * One texture per toggle slot, indexed like toggleStates; only the refresh*Icon methods
	 * replace entries, and they release the old texture first.
	 */
	private Sprite[] toggleImages;
	/**
	 * Current state code per toggle slot: 0 Wi-Fi, 1 mobile data, 2 ringer, 3 volume, 4 keyguard,
	 * 5 Bluetooth, 6 location, 7 airplane, 8 brightness, 9 one-key lock. On/off toggles use 0 and
	 * 1, ringer, volume and brightness cycle through 1 to 4, and the one-key lock uses 1 or 2.
	 */
	byte[] toggleStates;
	/**
	 * State each current texture was loaded for. layoutItems creates it as all zeros, so a slot
	 * whose state is 0 loads an image only while its toggleImages entry is still null.
	 */
	private byte[] lastToggleStates;
	private Sprite overlay;
	private RectF panelRect;
	private RectF adRect;
	private RectF gridRect;
	private RectF changeButtonRect;
	private Sprite changeButtonImage;
	/**
	 * One banner texture per shortcutList page; drawOverlay reads it only after adLoaded is true.
	 */
	Sprite[] adImages;
	private RecommendItem[] appItems;
	/**
	 * True for slots filled from appPositions rather than from the stored fast apps; tapping such
	 * a slot opens a PopAppPanel instead of launching an app.
	 */
	private boolean[] appInstalled;
	private RectF[] toggleRects;
	private RectF[] toggleIconRects;
	private float headerHeight;
	private float panelWidth;
	private float panelHeight;
	private float panelLeft;
	private float panelTop;
	private float adHeight;
	private float gridInsetX;
	private float gridTop;
	private float itemHeight;
	private float iconWidth;
	private float iconHeight;
	private float densityX;
	private float densityY;
	private float padding;
	private float innerWidth;
	/**
	 * Scale used to draw the banner. The value 1.0 means no page transition is running, and banner
	 * swipes are accepted only at exactly 1.0.
	 */
	private float pressScale = 1.0f;
	/**
	 * Per-frame change to pressScale: -0.1 while the banner shrinks and +0.1 while it grows back.
	 */
	private float scaleStep;
	/**
	 * The banner stays still until 10 s after this time. The constructor sets it 1 s ahead, so the
	 * first rotation starts after about 11 s, and a swipe sets it to 0 so the transition begins on
	 * the next frame.
	 */
	private long lastSwipeTime;
	private int currentPage;
	int pageCount;
	/**
	 * True from a banner swipe until the transition finishes; targetPage then holds the page to
	 * show instead of the next one in order.
	 */
	private boolean isSwiping;
	private int targetPage;
	private Activity activity;
	private boolean hasAds;
	private boolean adTouched;
	boolean adLoaded;
	private boolean settingsTouched;
	/**
	 * Index of the app slot a press began on, or -1; paired with pressedToggle, and both are reset
	 * after every release.
	 */
	private int pressedApp = -1;
	private int pressedToggle = -1;
	/**
	 * Pinned entries keyed by zero-based grid slot, which is the stored position minus one.
	 */
	SparseArray<AppPositionData> appPositions = new SparseArray<AppPositionData>();
	private boolean popupOpen;
	private PopAppPanel popupView;
	/**
	 * Frame counter reset by onLoad and onPostDraw; the first drawOverlay call afterwards only
	 * increments it and draws nothing.
	 */
	byte introFrames;
	private BaseView lockerView;
	private float touchDownX;
	private float touchDownY;
	private float touchMoveX;
	private float touchMoveY;
	/**
	 * Height of gridRect; with maxScroll2 it sets the largest scroll offset, maxScroll2 -
	 * visibleHeight.
	 */
	private float visibleHeight;
	private float dragY;
	/**
	 * Fling animation: scrollOrigin moves toward scrollTarget2 by one sixth of the gap per frame,
	 * and the scroll offset shifts by the same step.
	 */
	private float scrollTarget2;
	private float scrollOrigin;
	private boolean isFlinging;
	private boolean isScrolling;
	private boolean isDragging;
	/**
	 * Vertical scroll of the toggles, banner and app grid in pixels, with 0 at the top. Drawing
	 * subtracts it, and hit tests add it to the touch Y.
	 */
	private float scrollOffset4;
	/**
	 * Bottom of the app content measured from the panel top; computed in loadAppItems.
	 */
	private float maxScroll2;
	/**
	 * Set once a drag passes 10 px so that the same gesture is not taken as a tap; cleared when
	 * the fling settles.
	 */
	private boolean scrollBlocked;
	/**
	 * Number of four-wide app rows. Vertical scrolling starts only when this is three or more.
	 */
	int rowCount;
	boolean lockscreenMode;
	int appCount;
	List<AdInfo> shortcutList;
	String imageDir;
	/**
	 * Zero-based grid slots taken from appPositions, in the order reloadAppPositions added them;
	 * loadAppItems walks it with a moving offset.
	 */
	ArrayList<Integer> pinnedPositions = new ArrayList<Integer>();
	
	/**
	 * Order matters here: hasAds must be known before panelHeight and layoutItems, because both
	 * remove or add the banner height, and layoutItems must run before gridRect and loadAppItems,
	 * which read gridTop and itemHeight.
	 */
	public FastAppPanel(String group, boolean lockscreenMode, Activity activity) {
		super(group);
		setGroup(0);
		this.activity = activity;
		this.densityX = this.densityY = GlobalParam.widthScale;
		this.imageDir = "ui_mdpi/";
		// Screens whose short side exceeds 480 px use the hdpi texture folder.
		if (GlobalParam.minScreenSize > 480) this.imageDir = "ui_hdpi/";
		this.lockscreenMode = lockscreenMode;
		if (this.shortcutList != null) {
			this.shortcutList.clear();
			this.shortcutList = null;
		}
		this.shortcutList = BannerManager.getInstance().getBannerList(2);
		if (this.shortcutList == null || this.shortcutList.size() == 0) {
			this.hasAds = false;
		} else {
			this.hasAds = true;
			this.pageCount = this.shortcutList.size();
			releaseAdImages();
			this.adImages = new Sprite[pageCount];
			if (GlobalParam.downloadPool != null) {
				// The banner textures are not loaded on this thread; drawOverlay skips them until
				// adLoaded is true, which markAdLoaded sets.
				GlobalParam.downloadPool.submit(null, "fastapploadad", new ItemsLoadedListener(this));
			}
			this.currentPage = 0;
			this.scaleStep = -0.1f;
			this.lastSwipeTime = System.currentTimeMillis() + 1000L;
		}
		// With widthScale 1.5 the panel is 684 px wide, and on a 1080 px short side panelLeft is
		// (1080 - 684) / 2 = 198.
		this.panelWidth = 456.0f * this.densityX;
		this.panelLeft = (GlobalParam.minScreenSize - this.panelWidth) / 2.0f;
		// The lockscreen panel is 330 units tall, otherwise 637. Without banners 95 units come
		// off, so at scale 1 a lockscreen panel without ads is 235 px.
		this.panelHeight = 637.0f * this.densityY;
		if (this.lockscreenMode) this.panelHeight = 330.0f * this.densityY;
		if (!this.hasAds) this.panelHeight -= 95.0f * this.densityY;
		// Centers the panel vertically in the usable height plus the nav bar. Outside lockscreen
		// mode it is lifted by 15 units and then lowered by half the nav bar height.
		this.panelTop = ((float)GlobalParam.usableHeight + (float)GlobalParam.navBarHeight - this.panelHeight) / 2.0f;
		this.panelTop -= (!this.lockscreenMode ? 15.0f : 0.0f) * this.densityY;
		if (!this.lockscreenMode) this.panelTop += (float)GlobalParam.navBarHeight / 2.0f;
		this.padding = 12.0f * this.densityX;
		this.innerWidth = this.panelWidth - this.padding * 2.0f;
		this.headerHeight = 42.0f * this.densityY;
		this.adHeight = 95.0f * this.densityY;
		this.panelRect = new RectF(this.panelLeft, this.panelTop, this.panelLeft + this.panelWidth, this.panelTop + this.panelHeight);
		if (!this.lockscreenMode) changeButtonImage = TextureLoader.loadTexture(this.imageDir + "ui_fast_change.png");
		// The change button is a 29-unit square set 18 units in from the panel's bottom-right
		// corner; taps get 8 px of slack around it.
		if (!this.lockscreenMode) changeButtonRect = new RectF(this.panelRect.right - 47.0f * this.densityX, this.panelRect.bottom - 47.0f * this.densityX, this.panelRect.right - 18.0f * this.densityX, this.panelRect.bottom - 18.0f * this.densityX);
		this.adRect = new RectF(this.panelLeft + this.padding, this.panelTop + this.headerHeight, this.panelLeft + this.padding + (this.innerWidth), this.panelTop + this.headerHeight + this.adHeight);
		layoutItems();
		// Clip and hit area for the scrolling content: it starts 12 units below the panel top and
		// ends 30 units above the bottom.
		this.gridRect = new RectF(this.panelLeft, this.panelTop + 12.0f * this.densityY, this.panelLeft + this.panelWidth, this.panelTop + this.panelHeight - 30 * this.densityY);
		if (!this.lockscreenMode) loadAppItems();
		center();
		startAnimation();
		setDepth(9888025);
		setObjType(9016);
	}

	/**
	 * Flips the slot between 0 (off) and 1 (on), applies the change through AppUtils and shows a
	 * toast. The state records the request without checking the result; any other state value
	 * changes nothing but the icon is still refreshed.
	 */
	private synchronized void toggleWifi(int i) {
		switch (this.toggleStates[i]) {
		case 0:
			this.toggleStates[i] = 1;
			AppUtils.setWifiEnabled(FLockerApp.appContext, true);
			final String msg3 = FLockerApp.appContext.getString(R.string.wifi_opened);
			if (FLockerApp.appContext != null) {
				DialogHelper.showToast(FLockerApp.appContext, msg3);
			}
			break;
		case 1:
			this.toggleStates[i] = 0;
			AppUtils.setWifiEnabled(FLockerApp.appContext, false);
			final String msg4 = FLockerApp.appContext.getString(R.string.wifi_closed);
			if (FLockerApp.appContext != null) {
				DialogHelper.showToast(FLockerApp.appContext, msg4);
			}
			break;
		}
		refreshWifiIcon(i);
	}

	/**
	 * Same two-state pattern as toggleWifi, for mobile data.
	 */
	private synchronized void toggleMobileData(int i) {
		switch (this.toggleStates[i]) {
		case 0:
			this.toggleStates[i] = 1;
			AppUtils.setMobileDataEnabled(FLockerApp.appContext, true);
			final String msg3 = FLockerApp.appContext.getString(R.string.gprs_opened);
			if (FLockerApp.appContext != null) {
				DialogHelper.showToast(FLockerApp.appContext, msg3);
			}
			break;
		case 1:
			this.toggleStates[i] = 0;
			AppUtils.setMobileDataEnabled(FLockerApp.appContext, false);
			final String msg4 = FLockerApp.appContext.getString(R.string.gprs_closed);
			if (FLockerApp.appContext != null) {
				DialogHelper.showToast(FLockerApp.appContext, msg4);
			}
			break;
		}
		refreshMobileDataIcon(i);
	}

	/**
	 * Cycles 1 silent, 2 vibrate, 3 normal without vibration, 4 normal with vibration, then back
	 * to 1, using the same codes refreshRingerState writes. Both ringer and notification vibration
	 * are set to match each step. A state of 0 falls through every case and only the icon refresh
	 * runs.
	 */
	private synchronized void cycleRingerMode(int i) {
		final AudioManager amgr = (AudioManager) FLockerApp.appContext.getSystemService("audio");
		switch (this.toggleStates[i]) {
		case 1:
			this.toggleStates[i] = 2;
			amgr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			amgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
			amgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
			break;
		case 2:
			this.toggleStates[i] = 3;
			amgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			amgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
			amgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
			break;
		case 3:
			this.toggleStates[i] = 4;
			amgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			amgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
			amgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
			break;
		case 4:
			this.toggleStates[i] = 1;
			amgr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			amgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
			amgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
			break;
		}
		refreshRingerIcon(i);
	}

	/**
	 * Cycles the media stream (stream 3 is AudioManager.STREAM_MUSIC) through 1 mute, 2 about one
	 * third, 3 about two thirds, 4 full. With a maximum of 15 the steps give (int)(0.33*15)=4,
	 * (int)(0.66*15)=9 and 15, and refreshVolumeState maps those values back to states 2, 3 and 4.
	 * A state outside 1 to 4 leaves cut at 0, so the volume goes to zero and the state is
	 * unchanged.
	 */
	private synchronized void cycleVolume(int i) {
		final AudioManager amgr = (AudioManager) FLockerApp.appContext.getSystemService("audio");
		float cut = 0.0f;
		switch (this.toggleStates[i]) {
		case 1:
			this.toggleStates[i] = 2;
			cut = 0.33f;
			break;
		case 2:
			this.toggleStates[i] = 3;
			cut = 0.66f;
			break;
		case 3:
			this.toggleStates[i] = 4;
			cut = 1.0f;
			break;
		case 4:
			this.toggleStates[i] = 1;
			break;
		}
		int value = (int) (cut * amgr.getStreamMaxVolume(3));
		if (value < 0) value = 0;
		// Flag 1 is AudioManager.FLAG_SHOW_UI, so the system volume UI appears.
		amgr.setStreamVolume(3, value, 1);
		refreshVolumeIcon(i);
	}

	/**
	 * State 1 means the keyguard is not disabled, so moving from 0 to 1 passes false to
	 * setKeyguardDisabled and moving to 0 passes true.
	 */
	private synchronized void toggleScreenLock(int i) {
		switch (this.toggleStates[i]) {
		case 0:
			this.toggleStates[i] = 1;
			PackageUtils.setKeyguardDisabled(FLockerApp.appContext, false);
			final String msg1 = FLockerApp.appContext.getString(R.string.keysafe_opened);
			if (FLockerApp.appContext != null) {
				DialogHelper.showToast(FLockerApp.appContext, msg1);
			}
			break;
		case 1:
			this.toggleStates[i] = 0;
			PackageUtils.setKeyguardDisabled(FLockerApp.appContext, true);
			final String msg2 = FLockerApp.appContext.getString(R.string.keysafe_closed);
			if (FLockerApp.appContext != null) {
				DialogHelper.showToast(FLockerApp.appContext, msg2);
			}
			break;
		}
		refreshScreenLockIcon(i);
	}

	/**
	 * Same two-state pattern for Bluetooth, applied through BluetoothController.
	 */
	private synchronized void toggleBluetooth(int i) {
		switch (this.toggleStates[i]) {
		case 0:
			this.toggleStates[i] = 1;
			BluetoothController.enableBluetooth();
			final String msg3 = FLockerApp.appContext.getString(R.string.bluetooth_opened);
			if (FLockerApp.appContext != null) {
				DialogHelper.showToast(FLockerApp.appContext, msg3);
			}
			break;
		case 1:
			this.toggleStates[i] = 0;
			BluetoothController.disableBluetooth();
			final String msg4 = FLockerApp.appContext.getString(R.string.bluetooth_closed);
			if (FLockerApp.appContext != null) {
				DialogHelper.showToast(FLockerApp.appContext, msg4);
			}
			break;
		}
		refreshBluetoothIcon(i);
	}

	/**
	 * Location is not switched here: the system location settings screen opens, and the GPS state
	 * and icon are read again.
	 */
	private synchronized void openLocationSettings(int i) {
		PackageUtils.openSettings(FLockerApp.appContext, "android.settings.LOCATION_SOURCE_SETTINGS");
		refreshGpsState(i);
		refreshGpsIcon(i);
	}

	/**
	 * Two-state airplane toggle; res is chosen per state so a single toast call covers both
	 * directions.
	 */
	private synchronized void toggleAirplaneMode(int i) {
		int res = 0;
		switch (this.toggleStates[i]) {
		case 0:
			this.toggleStates[i] = 1;
			ProcessChecker.setAirplaneMode(FLockerApp.appContext, true);
			res = R.string.airplane_on;
			break;
		case 1:
			this.toggleStates[i] = 0;
			ProcessChecker.setAirplaneMode(FLockerApp.appContext, false);
			res = R.string.airplane_off;
			break;
		}
		DialogHelper.showToastResource(FLockerApp.appContext, res);
		refreshAirplaneIcon(i);
	}

	/**
	 * Cycles 1 auto, 4 low (63), 3 mid (127), 2 high (191), then back to 1 auto with brightness
	 * -1. Auto brightness is turned off before leaving state 1. The values sit in the bands
	 * refreshBrightnessState uses (over 127 gives 2, over 63 gives 3, otherwise 4), so a re-read
	 * returns the same state.
	 */
	private synchronized void cycleBrightness(int i) {
		int brightness = -1;
		if (this.toggleStates[i] == 1) PackageUtils.setAutoBrightness(FLockerApp.appContext, false);
		switch (this.toggleStates[i]) {
		case 1:
			this.toggleStates[i] = 4;
			brightness = 63;
			break;
		case 4:
			this.toggleStates[i] = 3;
			brightness = 127;
			break;
		case 3:
			this.toggleStates[i] = 2;
			brightness = 191;
			break;
		case 2:
			this.toggleStates[i] = 1;
			PackageUtils.setAutoBrightness(FLockerApp.appContext, true);
			break;
		}
		PackageUtils.setBrightness(FLockerApp.appContext, brightness);
		// In lockscreen mode the window override also changes: 127 becomes 127/255, about 0.498,
		// and -1 clears the override so the system value applies. Outside lockscreen mode the
		// value goes to lockerView instead, if one is set.
		if (this.lockscreenMode) {
			if ((LockscreenActivity.getInstance() != null) && (LockscreenActivity.getInstance().getWindow() != null)) {
				Window window = LockscreenActivity.getInstance().getWindow();
				android.view.WindowManager.LayoutParams layoutParams = window.getAttributes();
				if(brightness == -1) {
					layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				}else {
					layoutParams.screenBrightness = brightness * (1f/255f);
				}
				window.setAttributes(layoutParams);
			}
		} else {
			if (this.lockerView != null) {
				this.lockerView.setWindowAlpha(brightness);
			}
		}
		refreshBrightnessIcon(i);
	}

	/**
	 * Starts OneKeyCheckActivity in a new task with no history and no recents entry, with both
	 * extras false, then reads back whether a one-key lock exists.
	 */
	private synchronized void openOneKeyLock(int i) {
		Intent intent = new Intent(FLockerApp.appContext, OneKeyCheckActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("isSetting", false);
		intent.putExtra("fromApp", false);
		FLockerApp.appContext.startActivity(intent);
		refreshOneLockState(i);
		refreshOneLockIcon(i);
	}

	/**
	 * Shared by the location toggle and refreshAllToggles; the slot index comes from the caller, 6
	 * in both.
	 */
	private synchronized void refreshGpsState(int i) {
		if (PackageUtils.isGpsEnabled(FLockerApp.appContext)) {
			this.toggleStates[i] = 1;
		} else {
			this.toggleStates[i] = 0;
		}
	}

	/**
	 * Queues a reload task on the shared pool; when the pool is null nothing is reloaded.
	 */
	private void resetLayout() {
		if (GlobalParam.downloadPool != null) {
			GlobalParam.downloadPool.submit(null, "fastappreload", new ReloadListener(this));
		}
	}

	/**
	 * Lays out the toggles as five columns by two rows of 84x68-unit cells with a 3-unit gap, each
	 * holding a centered 29x29 icon. At density 1, slot 7 is column 2, row 1, so its left edge is
	 * panelLeft + 12 + 87*2 = panelLeft + 186 and its top is gridTop + 71. The arrays are created
	 * fresh, so every toggle state restarts at 0.
	 */
	private void layoutItems() {
		this.gridInsetX = 12.0f * this.densityX;
		float itemWidth = 84.0f * this.densityX;
		this.gridTop = 4.0f * this.densityY;
		this.itemHeight = 68.0f * this.densityY;
		// The same gap, scaled by densityX, separates both the columns and the rows.
		final float hGap = 3.0f * this.densityX;
		this.iconWidth = 29.0f * this.densityX;
		this.iconHeight = 29.0f * this.densityY;
		// gridTop becomes an absolute Y below the header, plus the banner when there is one.
		if (this.hasAds) this.gridTop = this.panelTop + this.headerHeight + this.gridTop + this.adHeight;
		else this.gridTop = this.panelTop + this.headerHeight + this.gridTop;
		this.toggleRects = new RectF[10];
		this.toggleIconRects = new RectF[10];
		for (int i = 0; i < 10; i++) {
			this.toggleRects[i] = new RectF(this.panelLeft + this.gridInsetX + (itemWidth + hGap) * (i % 5), this.gridTop + (this.itemHeight + hGap) * (i / 5), this.panelLeft + this.gridInsetX + itemWidth + (itemWidth + hGap) * (i % 5), this.gridTop + this.itemHeight + (this.itemHeight + hGap) * (i / 5));
			this.toggleIconRects[i] = new RectF(this.toggleRects[i].centerX() - this.iconWidth / 2.0f, this.toggleRects[i].centerY() - this.iconHeight / 2.0f, this.toggleRects[i].centerX() + this.iconWidth / 2.0f, this.toggleRects[i].centerY() + this.iconHeight / 2.0f);
		}
		this.toggleImages = new Sprite[10];
		this.toggleStates = new byte[10];
		this.lastToggleStates = new byte[10];
	}

	/**
	 * Clears adLoaded before releasing so drawOverlay stops reading adImages, then drops the
	 * array; exceptions are printed, not thrown.
	 */
	private void releaseAdImages() {
		try {
			this.adLoaded = false;
			if (this.adImages != null) {
				for (Sprite img : this.adImages) {
					if (img != null) {
						img.release();
					}
				}
				this.adImages = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The refresh*State methods write fixed slots and must agree with the indices onTouch
	 * dispatches on and that refreshAllToggles passes to the icon methods.
	 */
	final synchronized void refreshWifiState() {
		if (AppUtils.isWifiEnabled(FLockerApp.appContext)) {
			this.toggleStates[0] = 1;
		} else {
			this.toggleStates[0] = 0;
		}
	}

	final synchronized void refreshMobileDataState() {
		if (AppUtils.isMobileDataEnabled(FLockerApp.appContext)) {
			this.toggleStates[1] = 1;
		} else {
			this.toggleStates[1] = 0;
		}
	}

	/**
	 * Uses the ringer mode cached in FLockerApp.ringerMode, where 0 is
	 * AudioManager.RINGER_MODE_SILENT. Normal mode counts as state 4 only when the ringer would
	 * vibrate, otherwise 3.
	 */
	final synchronized void refreshRingerState() {
		if (FLockerApp.ringerMode == 0) {
			this.toggleStates[2] = 1;
		} else if (AudioManager.RINGER_MODE_VIBRATE == FLockerApp.ringerMode) {
			this.toggleStates[2] = 2;
		} else if (AudioManager.RINGER_MODE_NORMAL == FLockerApp.ringerMode
				&& ((AudioManager) FLockerApp.appContext.getSystemService("audio")).shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
			this.toggleStates[2] = 4;
		} else {
			this.toggleStates[2] = 3;
		}
	}

	/**
	 * With a maximum of 15: 0 gives state 1, 1 to 4 give 2, 5 to 9 give 3 (above 4.95), and 10 to
	 * 15 give 4 (above 9.9).
	 */
	final synchronized void refreshVolumeState() {
		AudioManager amgr = (AudioManager) FLockerApp.appContext.getSystemService("audio");
		int streamVolume = amgr.getStreamVolume(3);
		int streamMaxVolume = amgr.getStreamMaxVolume(3);
		if (streamVolume == 0) {
			this.toggleStates[3] = 1;
		} else if (streamVolume > streamMaxVolume * 0.66f) {
			this.toggleStates[3] = 4;
		} else if (streamVolume > streamMaxVolume * 0.33f) {
			this.toggleStates[3] = 3;
		} else {
			this.toggleStates[3] = 2;
		}
	}

	final synchronized void refreshScreenLockState() {
		if (!PackageUtils.isKeyguardDisabled(FLockerApp.appContext)) {
			this.toggleStates[4] = 1;
		} else {
			this.toggleStates[4] = 0;
		}
	}

	/**
	 * Does not write toggleStates[5] here; the Bluetooth state arrives through the
	 * SwitchStateListener passed to queryState.
	 */
	final synchronized void refreshBluetoothState() {
		BluetoothController.queryState(new SwitchStateListener(this));
	}

	final synchronized void refreshAirplaneState() {
		if (ProcessChecker.isAirplaneModeOn(FLockerApp.appContext)) {
			this.toggleStates[7] = 1;
		} else {
			this.toggleStates[7] = 0;
		}
	}

	final synchronized void refreshBrightnessState() {
		if (PackageUtils.isAutoBrightness(FLockerApp.appContext)) {
			this.toggleStates[8] = 1;
		} else {
			int value = PackageUtils.getBrightness(FLockerApp.appContext);
			if (value > 127) {
				this.toggleStates[8] = 2;
			} else if (value > 63) {
				this.toggleStates[8] = 3;
			} else {
				this.toggleStates[8] = 4;
			}
		}
	}

	/**
	 * Fills appCount slots of a four-column grid below the two toggle rows. A slot gets either a
	 * pinned entry from appPositions (visible, touch enabled, icon loaded from the ReAppImage
	 * folder by the file name at the end of its icon URL) or the next stored fast app (hidden,
	 * icon taken from the package manager). It also resets the scroll state and computes
	 * maxScroll2. When appCount is 0 nothing is rebuilt.
	 */
	final void loadAppItems() {
		List<AdAsset> storeApps = FastAppDao.queryVisibleFastApps(FLockerApp.appContext);
		if (this.appCount > 0) {
			this.appItems = new RecommendItem[this.appCount];
			this.appInstalled = new boolean[this.appCount];
			float left = this.panelLeft + 41.0f * this.densityX;
			// The first app row starts below both toggle rows plus 30 units; the 3 added to
			// itemHeight is not scaled. At density 1 this gives gridTop + 68 + 71 + 30 = gridTop +
			// 169.
			float top = this.gridTop + this.itemHeight + (this.itemHeight + 3.0f) + 30.0f * this.densityY;
			float size = 56.0f * this.densityX;
			float hGap = 50.0f * this.densityX;
			float vGap = 66.0f * this.densityY;
			final float margin = 12 * this.densityY;
			this.visibleHeight = this.gridRect.height();
			// Bottom of the last row relative to the panel top, less a 12-unit margin. At density
			// 1 with 9 apps, (9-1)/4 = 2 extra rows, so maxScroll2 = top + 56 + 66 + 2*122 - 12 -
			// panelTop.
			this.maxScroll2 = top + size + vGap + (this.appCount - 1) / 4 * (vGap + size) - (margin + this.panelTop);
			this.touchDownY = 0;
			this.touchMoveY = 0;
			this.dragY = 0;
			this.scrollTarget2 = 0;
			this.scrollOrigin = 0;
			this.isFlinging = false;
			this.isScrolling = false;
			// pinned apps placed so far; they shift the index into the stored fast apps
			int placed = 0;
			// Counts null entries met among the stored fast apps; the trailing pinned search
			// compares positions against i - space.
			int space = 0;
			// Index in pinnedPositions where the next search resumes; next is copied back into it
			// at the end of each pass.
			int offset = 0;
			int i = 0;
			while (i < this.appCount) {
				boolean getIcon = false;
				int next;
				// In lockscreen mode, pinnedPositions is scanned from offset for an entry equal to
				// i, and the scan stops at the first match; slot 0 is never taken from here. When
				// nothing matches, next keeps the old offset, so the following slot scans the same
				// range again.
				if (this.lockscreenMode && this.pinnedPositions != null && this.pinnedPositions.size() > 0) {
					int pinnedCount = this.pinnedPositions.size();
					boolean found = false;
					next = offset;
					for (; offset < pinnedCount && !found && offset >= next; offset++) {
						if (this.pinnedPositions.get(offset).intValue() == i && i != 0) {
							this.appInstalled[i] = true;
							getIcon = true;
							final AppPositionData data = this.appPositions.get(i);
							final String appName = data.getAppName();
							final String packageName = this.appPositions.get(i).getPackageName();
							this.appItems[i] = new RecommendItem(this);
							this.appItems[i].setPackageName(this.appPositions.get(i).getPackageName());
							Sprite image = TextureLoader.loadTexture("/DockLock_Full/ReAppImage/"
									+ this.appPositions.get(i).getIcon().substring(this.appPositions.get(i).getIcon().lastIndexOf("/") + 1),
									this.lockscreenMode);
							this.appItems[i].visible = true;
							this.appItems[i].setImage(image);
							// Slot i sits at column i % 4 and row i / 4 with a 56-unit icon and
							// gaps of 50 across and 66 down; at density 1, slot 5 is 106 px right
							// of left and 122 px below top.
							this.appItems[i].setBounds(left + (size + hGap) * (i % 4), top + (size + vGap) * (i / 4),
									(left + size) + (size + hGap) * (i % 4), (top + size) + (size + vGap) * (i / 4));
							this.appItems[i].setText(appName);
							this.appItems[i].enableTouch();
							placed++;
							next = offset + 1;
							found = true;
						}
					}
				} else {
					next = offset;
				}
				if (!getIcon) {
					// Once the stored fast apps run out (i - placed reaches their count), each
					// remaining slot takes the next pinned entry whose slot number is greater than
					// i - space.
					if (i - placed >= storeApps.size()) {
						int pinnedCount = this.pinnedPositions.size();
						boolean found = false;
						for (int k = next; k < pinnedCount && !found && k >= next; k++) {
							int temp = this.pinnedPositions.get(k).intValue();
							if (temp > i - space) {
								this.appInstalled[i] = true;
								final AppPositionData data = this.appPositions.get(temp);
								final String appName = data.getAppName();
								final String packageName = this.appPositions.get(temp).getPackageName();
								this.appItems[i] = new RecommendItem(this);
								this.appItems[i].setPackageName(this.appPositions.get(temp).getPackageName());
								Sprite image = TextureLoader.loadTexture("/DockLock_Full/ReAppImage/"
										+ this.appPositions.get(temp).getIcon().substring(this.appPositions.get(temp).getIcon().lastIndexOf("/") + 1),
										this.lockscreenMode);
								this.appItems[i].visible = true;
								this.appItems[i].setImage(image);
								this.appItems[i].setBounds(left + (size + hGap) * (i % 4), top + (size + vGap) * (i / 4), (left + size) + (size + hGap) * (i % 4), (top + size) + (size + vGap) * (i / 4));
								this.appItems[i].setText(appName);
								this.appItems[i].enableTouch();
								placed++;
								next = k + 1;
								found = true;
							}
						}
					} else {
						this.appInstalled[i] = false;
						// For a stored fast app, getUrl supplies the package name and getPath the
						// class name used to fetch the icon and later to launch it.
						AdAsset aAsset = storeApps.get(i - placed);
						if (aAsset == null) {
							space += 1;
						} else {
							final String appName = aAsset.getTitle();
							final String packageName = aAsset.getUrl();
							String className = aAsset.getPath();
							this.appItems[i] = new RecommendItem(this);
							this.appItems[i].setPackageName(packageName);
							this.appItems[i].setClassName(className);
							Drawable icon = PackageUtils.getAppIcon(FLockerApp.appContext, packageName, className);
							// The texture key is title + package + "_appicon". If no icon comes
							// back, a bundled drawable is tried whose name is app_icon_ plus the
							// package with dots turned into underscores, in lower case. Failures
							// are ignored, so the image may stay null, and drawOverlay skips items
							// without an image.
							Sprite image = TextureLoader.loadTexture(appName + packageName + "_appicon", icon, this.lockscreenMode);
							if (image == null) {
								try {
									int id = FlockerUtils.getDrawableId(FLockerApp.appContext, "app_icon_" + packageName.replaceAll("\\.", "_").toLowerCase());
									Drawable bgIcon = FLockerApp.appContext.getResources().getDrawable(id);
									image = TextureLoader.loadTexture(appName + packageName	+ "_appicon", bgIcon, this.lockscreenMode);
								} catch (Exception e) {
								}
							}
							// Stored fast-app items stay hidden and are never given enableTouch,
							// unlike the pinned items.
							this.appItems[i].visible = false;
							this.appItems[i].setImage(image);
							this.appItems[i].setBounds(left + (size + hGap) * (i % 4), top + (size + vGap) * (i / 4), (left + size) + (size + hGap) * (i % 4), (top + size) + (size + vGap) * (i / 4));
							this.appItems[i].setText(appName);
						}
					}
				}
				i++;
				offset = next;
			}
		}
	}

	/**
	 * State 1 when a one-key lock exists, otherwise 2; state 0 never comes from here.
	 */
	private synchronized void refreshOneLockState(int i) {
		if (FlockerUtils.hasOneKeyLock(FLockerApp.appContext)) {
			this.toggleStates[i] = 1;
		} else {
			this.toggleStates[i] = 2;
		}
	}

	/**
	 * Always returns true; the return value only lets callers use it in an expression.
	 */
	static boolean markAdLoaded(FastAppPanel panel) {
		panel.adLoaded = true;
		return true;
	}

	// Reads the stored app positions (lockscreen mode only) and recomputes the number of app slots and rows.
	static void reloadAppPositions(FastAppPanel panel) {
		int pinnedAdded = 0;
		if (panel.appPositions != null) {
			panel.appPositions.clear();
		}
		if (panel.lockscreenMode) {
			ReappStore store = new ReappStore(FLockerApp.appContext);
			// The saved JSON is read and then the store is flushed. When it is empty, fresh
			// positions are requested and appPositions stays empty for this pass.
			String json = store.getSavedJson();
			store.flush();
			if (TextUtils.isEmpty(json)) {
				TaskScheduler.requestPosition();
			} else {
				AppPositionResult result = new Gson().fromJson(json, AppPositionResult.class);
				if (result != null) {
					List<AppPositionData> appPositionList = result.getAppPositionList();
					if (panel.pinnedPositions != null && panel.pinnedPositions.size() > 0) {
						panel.pinnedPositions.clear();
					}
					for (int j = 0; j < appPositionList.size(); j++) {
						AppPositionData data = appPositionList.get(j);
						// Only entries with position above 1 whose package is not installed
						// (getPackageInfo returns null) are used; each is stored under position -
						// 1.
						if (data.getPosition() > 1 && PackageUtils.getPackageInfo(FLockerApp.appContext, data.getPackageName()) == null) {
							if (panel.appPositions.get(data.getPosition() - 1) == null) {
								String icon = data.getIcon();
								File dir = FlockerUtils.getOrCreateDir("/DockLock_Full/ReAppImage/");
								String fileName = data.getIcon().substring(data.getIcon().lastIndexOf("/") + 1);
								File iconFile = new File(dir, fileName);
								// The .tmp name replaces the icon file's last four characters, so
								// "a.png" checks for "a.tmp". An icon counts as ready only when
								// its file exists, no .tmp file exists, and the bitmap decodes;
								// otherwise a download is queued and the entry is skipped this
								// time.
								File tmpFile = new File(dir, fileName.substring(0, fileName.length() - 4) + ".tmp");
								boolean needDownload;
								if (iconFile.exists() && !tmpFile.exists() && TextureLoader.loadBitmap(iconFile.getAbsolutePath()) != null) {
									// Only newly filled slots increase pinnedAdded and go into
									// pinnedPositions; the replacing branch below changes
									// appPositions only.
									pinnedAdded++;
									panel.appPositions.put(data.getPosition() - 1, data);
									panel.pinnedPositions.add(Integer.valueOf(data.getPosition() - 1));
									needDownload = false;
								} else {
									needDownload = true;
								}
								if (needDownload) {
									TaskScheduler.enqueueRequest(icon, iconFile.getAbsolutePath(), 1, data.getPackageName() + "-1", null);
								}
							} else if (PackageUtils.randomInt(0, 100) >= 50) {
								// the slot is already taken: replace it with this entry half of the time
								String icon = data.getIcon();
								File dir = FlockerUtils.getOrCreateDir("/DockLock_Full/ReAppImage/");
								String fileName = data.getIcon().substring(data.getIcon().lastIndexOf("/") + 1);
								File iconFile = new File(dir, fileName);
								File tmpFile = new File(dir, fileName.substring(0, fileName.length() - 4) + ".tmp");
								boolean needDownload;
								if (iconFile.exists() && !tmpFile.exists() && TextureLoader.loadBitmap(iconFile.getAbsolutePath()) != null) {
									panel.appPositions.put(data.getPosition() - 1, data);
									needDownload = false;
								} else {
									needDownload = true;
								}
								if (needDownload) {
									TaskScheduler.enqueueRequest(icon, iconFile.getAbsolutePath(), 1, data.getPackageName() + "-1", null);
								}
							}
						}
					}
				}
			}
		}
		// Starts from the stored fast-app count. When that is 0 and the preferences allow
		// defaults, the list is refreshed and counted again, then the pinned entries are added.
		panel.appCount = FastAppDao.countFastApps(FLockerApp.appContext);
		if (panel.appCount == 0 && FlockerPrefs.shouldAddDefaultApps()) {
			FastAppDao.refreshFastApps(FLockerApp.appContext);
			panel.appCount = FastAppDao.countFastApps(FLockerApp.appContext);
		}
		panel.appCount += pinnedAdded;
		// Rounds up to whole rows of four: 9 apps give 8/4 + 1 = 3 rows, and 0 apps give 1 because
		// Java truncates -1/4 to 0.
		panel.rowCount = (panel.appCount - 1) / 4 + 1;
	}

	/**
	 * Reads every state before refreshing any icon; the slot numbers passed to the icon methods
	 * must match those the state methods write.
	 */
	static void refreshAllToggles(FastAppPanel panel) {
		panel.refreshWifiState();
		panel.refreshMobileDataState();
		panel.refreshRingerState();
		panel.refreshVolumeState();
		panel.refreshScreenLockState();
		panel.refreshBluetoothState();
		panel.refreshGpsState(6);
		panel.refreshAirplaneState();
		panel.refreshBrightnessState();
		panel.refreshOneLockState(9);
		panel.refreshWifiIcon(0);
		panel.refreshMobileDataIcon(1);
		panel.refreshRingerIcon(2);
		panel.refreshVolumeIcon(3);
		panel.refreshScreenLockIcon(4);
		panel.refreshBluetoothIcon(5);
		panel.refreshGpsIcon(6);
		panel.refreshAirplaneIcon(7);
		panel.refreshBrightnessIcon(8);
		panel.refreshOneLockIcon(9);
	}

	/**
	 * Each refresh*Icon method follows this pattern: it reloads only when the slot has no texture
	 * or the state differs from the one last loaded, and it releases the old texture first. A
	 * state with no matching case leaves the slot null, so the next call tries again.
	 */
	private synchronized void refreshWifiIcon(int i) {
		if (this.toggleImages[i] == null || this.lastToggleStates[i] != this.toggleStates[i]) {
			this.lastToggleStates[i] = this.toggleStates[i];
			if (this.toggleImages[i] != null) {
				this.toggleImages[i].release();
				this.toggleImages[i] = null;
			}
			switch (this.toggleStates[i]) {
			case 0:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_wifi_off.png");
				break;
			case 1:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_wifi_on.png");
				break;
			}
		}
	}

	/**
	 * Mobile data icon: state 0 off, 1 on.
	 */
	private synchronized void refreshMobileDataIcon(int i) {
		if (this.toggleImages[i] == null || this.lastToggleStates[i] != this.toggleStates[i]) {
			this.lastToggleStates[i] = this.toggleStates[i];
			if (this.toggleImages[i] != null) {
				this.toggleImages[i].release();
				this.toggleImages[i] = null;
			}
			switch (this.toggleStates[i]) {
			case 0:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_gprs_off.png");
				break;
			case 1:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_gprs_on.png");
				break;
			}
		}
	}

	/**
	 * Ringer icon for states 1 to 4, in the same order that cycleRingerMode walks.
	 */
	private synchronized void refreshRingerIcon(int i) {
		if (this.toggleImages[i] == null || this.lastToggleStates[i] != this.toggleStates[i]) {
			this.lastToggleStates[i] = this.toggleStates[i];
			if (this.toggleImages[i] != null) {
				this.toggleImages[i].release();
				this.toggleImages[i] = null;
			}
			switch (this.toggleStates[i]) {
			case 1:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_ring_silent.png");
				break;
			case 2:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_ring_vib.png");
				break;
			case 3:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_ring_call.png");
				break;
			case 4:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_ring_call_vib.png");
				break;
			}
		}
	}

	/**
	 * Volume icon for states 1 (zero) to 4 (high).
	 */
	private synchronized void refreshVolumeIcon(int i) {
		if (this.toggleImages[i] == null || this.lastToggleStates[i] != this.toggleStates[i]) {
			this.lastToggleStates[i] = this.toggleStates[i];
			if (this.toggleImages[i] != null) {
				this.toggleImages[i].release();
				this.toggleImages[i] = null;
			}
			switch (this.toggleStates[i]) {
			case 1:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_music_v_zero.png");
				break;
			case 2:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_music_v_low.png");
				break;
			case 3:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_music_v_mid.png");
				break;
			case 4:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_music_v_high.png");
				break;
			}
		}
	}

	/**
	 * Rubber-band scrolling: a move that pushes further past either end applies at half rate. With
	 * the offset at -10, a step of -6 gives -13. The int cast truncates, so an offset of -0.5
	 * still counts as inside the top.
	 */
	private void scrollBy(float v) {
		if ((int) scrollOffset4 < 0 && v < 0) {
			scrollOffset4 += (v / 2);
		} else if ((int) scrollOffset4 > maxScroll2 - visibleHeight && v > 0) {
			scrollOffset4 += (v / 2);
		} else {
			scrollOffset4 += v;
		}
	}

	/**
	 * Keyguard icon: 0 shows unlocked, 1 locked, matching toggleScreenLock.
	 */
	private synchronized void refreshScreenLockIcon(int i) {
		if (this.toggleImages[i] == null || this.lastToggleStates[i] != this.toggleStates[i]) {
			this.lastToggleStates[i] = this.toggleStates[i];
			if (this.toggleImages[i] != null) {
				this.toggleImages[i].release();
				this.toggleImages[i] = null;
			}
			switch (this.toggleStates[i]) {
			case 0:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_screen_unlock.png");
				break;
			case 1:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_screen_lock.png");
				break;
			}
		}
	}

	/**
	 * Bluetooth icon: 0 off, 1 on.
	 */
	final synchronized void refreshBluetoothIcon(int i) {
		if (this.toggleImages[i] == null || this.lastToggleStates[i] != this.toggleStates[i]) {
			this.lastToggleStates[i] = this.toggleStates[i];
			if (this.toggleImages[i] != null) {
				this.toggleImages[i].release();
				this.toggleImages[i] = null;
			}
			switch (this.toggleStates[i]) {
			case 0:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_bluetooth_off.png");
				break;
			case 1:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_bluetooth_on.png");
				break;
			}
		}
	}

	/**
	 * Location icon: 0 off, 1 on, from refreshGpsState.
	 */
	final synchronized void refreshGpsIcon(int i) {
		if (this.toggleImages[i] == null || this.lastToggleStates[i] != this.toggleStates[i]) {
			this.lastToggleStates[i] = this.toggleStates[i];
			if (this.toggleImages[i] != null) {
				this.toggleImages[i].release();
				this.toggleImages[i] = null;
			}
			switch (this.toggleStates[i]) {
			case 0:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_gps_off.png");
				break;
			case 1:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_gps_on.png");
				break;
			}
		}
	}

	/**
	 * Airplane mode icon: 0 off, 1 on.
	 */
	final synchronized void refreshAirplaneIcon(int i) {
		if (this.toggleImages[i] == null || this.lastToggleStates[i] != this.toggleStates[i]) {
			this.lastToggleStates[i] = this.toggleStates[i];
			if (this.toggleImages[i] != null) {
				this.toggleImages[i].release();
				this.toggleImages[i] = null;
			}
			switch (this.toggleStates[i]) {
			case 0:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_airplanemode_off.png");
				break;
			case 1:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_airplanemode_on.png");
				break;
			}
		}
	}

	/**
	 * Brightness icon: 1 auto, 2 high, 3 mid, 4 low, matching the values cycleBrightness applies.
	 */
	final synchronized void refreshBrightnessIcon(int i) {
		if (this.toggleImages[i] == null || this.lastToggleStates[i] != this.toggleStates[i]) {
			this.lastToggleStates[i] = this.toggleStates[i];
			if (this.toggleImages[i] != null) {
				this.toggleImages[i].release();
				this.toggleImages[i] = null;
			}
			switch (this.toggleStates[i]) {
			case 1:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_bright_auto.png");
				break;
			case 2:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_bright_high.png");
				break;
			case 3:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_bright_mid.png");
				break;
			case 4:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_bright_low.png");
				break;
			}
		}
	}

	/**
	 * One-key lock icon: 1 present, 2 none.
	 */
	final synchronized void refreshOneLockIcon(int i) {
		if (this.toggleImages[i] == null || this.lastToggleStates[i] != this.toggleStates[i]) {
			this.lastToggleStates[i] = this.toggleStates[i];
			if (this.toggleImages[i] != null) {
				this.toggleImages[i].release();
				this.toggleImages[i] = null;
			}
			switch (this.toggleStates[i]) {
			case 1:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_onelockscreen.png");
				break;
			case 2:
				this.toggleImages[i] = TextureLoader.loadTexture(this.imageDir + "ui_onelockscreen_none.png");
				break;
			}
		}
	}

	@Override
	public final void move(float f0, float f1) {
	}

	@Override
	public final void onBundle(Bundle bundle) {
	}

	/**
	 * Lockscreen mode keeps the superclass background. Otherwise the nine-patch panel background
	 * replaces any old texture. Resetting introFrames skips the first frame while the reload runs.
	 */
	@Override
	public final void onLoad(GL10 gl) {
		if (this.lockscreenMode) super.onLoad(gl);
		else {
			if (this.texture != null) this.texture.release();
			this.texture = TextureLoader.loadNinePatch("atom_ui_bg_v3_1.9.png", R.drawable.atom_ui_bg_v3_1);
		}
		this.introFrames = 0;
		resetLayout();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Acts only while expanded; with a popup open, every touch goes to the popup. Otherwise the
	 * gesture is tested first as a vertical scroll, then as a banner swipe, then as a tap. A tap
	 * records its target in the phase where isMoveLocked() is true and acts in the isDisabled()
	 * phase only if it ends on the same target. The result says whether the gesture began inside
	 * panelRect.
	 */
	@Override
	public final boolean onTouch(TouchTracker tracker) {
		boolean result = true;
		if (isExpanded()) {
			boolean contains = this.panelRect.contains((int) tracker.getStartPos().x,
					(int) tracker.getStartPos().y);
			if (!this.popupOpen) {
				boolean onScroll;
				if (tracker.isMoveLocked() && !isDragging) {
					// Scrolling can start only when there are three or more app rows and the press
					// began within gridRect's horizontal span.
					if (rowCount < 3 || tracker.getStartPos().x < gridRect.left || tracker.getStartPos().x > gridRect.right) {
						onScroll = false;
					} else {
						// All drag anchors start at the press Y. scrollOrigin is reset only when
						// no fling is moving, so a new drag during a fling keeps its origin.
						this.touchDownY = this.dragY = this.touchMoveY = tracker.getStartPos().y;
						if (!isScrolling) this.scrollOrigin = dragY;
						isFlinging = false;
						isDragging = true;
						onScroll = scrollBlocked;
					}
				} else {
					if (tracker.isDisabled() && isDragging) {
						isDragging = false;
						isFlinging = true;
						// On release, an overscrolled list springs back to the nearest limit. A
						// move over 50 px flings, and anything shorter eases the rest of the way
						// after the finger.
						if (scrollOffset4 < 0) {
							scrollOrigin = scrollOffset4;
							scrollTarget2 = 0;
						} else if (scrollOffset4 > maxScroll2 - visibleHeight) {
							scrollOrigin = scrollOffset4;
							scrollTarget2 = maxScroll2 - visibleHeight;
						} else if (touchMoveY - touchDownY > 50) {
							// Example: with touchDownY at 400 and touchMoveY at 480 the target is
							// 400 - 80*3 = 160, so updateScroll first moves the offset by (160 -
							// 400)/6 = -40.
							scrollOrigin = touchDownY;
							scrollTarget2 = touchDownY - (touchMoveY - touchDownY) * 3;
							if (scrollTarget2 < 0) {
								scrollOrigin = scrollOffset4;
								scrollTarget2 = 0;
							}
						} else if (touchMoveY - touchDownY < -50) {
							scrollOrigin = touchDownY;
							scrollTarget2 = touchDownY - (touchMoveY - touchDownY) * 3;
							if (scrollTarget2 > maxScroll2 - visibleHeight) {
								scrollOrigin = scrollOffset4;
								scrollTarget2 = maxScroll2 - visibleHeight;
							}
						} else {
							scrollOrigin = touchDownY;
							scrollTarget2 = touchDownY - (tracker.getLastTouchPos().y - touchDownY);
						}
					} else if (tracker.isPressed() && isDragging) {
						touchMoveY = tracker.getCurPos().y;
						// While dragging, the offset follows the finger by one sixth of the gap
						// per move event, and touchDownY moves the same amount toward the finger,
						// so the list eases after it. Moves of 10 px or less are ignored; beyond
						// that, scrollBlocked keeps the gesture from acting as a tap.
						float mY = (touchMoveY - touchDownY) / 6;
						if (Math.abs(touchMoveY - touchDownY) > 10) {
							scrollBlocked = true;
							// Example: a press at 300 moved to 360 gives mY = 10, so touchDownY
							// becomes 310 and the offset drops by 10; the next event closes a
							// sixth of the remaining 50.
							touchDownY += mY;
							scrollBy(-mY);
						}
					}
					onScroll = scrollBlocked;
				}
				if (!onScroll) {
					boolean isSrcoll = false;
					// A banner swipe is accepted only when no transition is running and the press
					// began within the banner's vertical band. A move over 30 px picks the
					// neighbouring page with wrap-around: with 3 pages, a swipe right from page 0
					// targets page 2.
					if (pressScale == 1.0f && !(tracker.getStartPos().y < adRect.top) && !(tracker.getStartPos().y > adRect.bottom)) {
						if (tracker.isMoveLocked()) touchDownX = tracker.getStartPos().x;
						else if (!tracker.isDisabled() && tracker.isPressed() && !isSwiping) {
							touchMoveX = tracker.getCurPos().x;
							if (touchMoveX - touchDownX > 30.0f) {
								isSwiping = true;
								// Zeroing lastSwipeTime makes updateScroll start the shrink on the
								// very next frame instead of after the 10 s idle period.
								lastSwipeTime = 0;
								pressScale = 0.9f;
								targetPage = currentPage - 1;
								if (targetPage < 0) {
									targetPage = pageCount - 1;
								}
								isSrcoll = true;
							} else if (touchMoveX - touchDownX < -30.0f) {
								isSwiping = true;
								lastSwipeTime = 0;
								pressScale = 0.9f;
								targetPage = currentPage + 1;
								if (targetPage > pageCount - 1) {
									targetPage = 0;
								}
								isSrcoll = true;
							}
						}
					}
					if (!isSrcoll) {
						// Press phase: hit tests run in this priority: change button (with 8 px
						// slack), toggles, apps, banner. Touch Y adds scrollOffset4 because the
						// content is drawn shifted up by that much; with an offset of 100, a press
						// at y 300 hits content at y 400.
						if (tracker.isMoveLocked()) {
							int tmpX = (int) tracker.getStartPos().x;
							int tmpY = (int) tracker.getStartPos().y;
							if (!this.lockscreenMode && changeButtonRect != null
									&& tmpX > changeButtonRect.left - 8
									&& tmpX < changeButtonRect.right + 8
									&& tmpY > changeButtonRect.top - 8
									&& tmpY < changeButtonRect.bottom + 8) {
								this.settingsTouched = true;
								return contains;
							}
							if (this.gridRect.contains(tmpX, tmpY)) {
								int i = 0;
								if (this.toggleRects != null) {
									for (i = 0; i < 10; i++) {
										if (this.toggleRects[i].contains(tmpX, tmpY + scrollOffset4)) {
											this.pressedToggle = i;
											break;
										}
									}
									if (this.pressedToggle != -1) return contains;
								}
								if (this.appCount > 0) {
									for (int j = 0; j < this.appCount; j++) {
										if (this.appItems[j] == null) continue;
										// Each app's hit box extends 30 units below the icon, so
										// the label area counts too.
										RectF check = new RectF(
												this.appItems[j].bounds.left, this.appItems[j].bounds.top,
												this.appItems[j].bounds.right, this.appItems[j].bounds.bottom + 30 * this.densityY);
										if (check.contains(tmpX, tmpY + scrollOffset4)) {
											this.pressedApp = j;
											break;
										}
									}
									if (this.pressedApp != -1) return contains;
								}
								if (this.hasAds && !isSwiping && this.adRect.contains(tmpX, tmpY + scrollOffset4)) {
									this.adTouched = true;
									return contains;
								}
							}
						} else if (tracker.isDisabled()) {
							// Release phase: each target acts only if it was the one recorded at
							// the press and the release point is still on it.
							int tmpX = (int) tracker.getLastTouchPos().x;
							int tmpY = (int) tracker.getLastTouchPos().y;
							if (!this.lockscreenMode && this.settingsTouched && tmpX > this.changeButtonRect.left - 8 && 
									tmpX < this.changeButtonRect.right + 8 && tmpY > this.changeButtonRect.top - 8
									&& tmpY < this.changeButtonRect.bottom + 8) {
								if (this.lockscreenMode) {
									LockViewController.getInstance().setFastApp();
									return true;
								}
								if (!this.lockscreenMode) FlockerUtils.openFastAppSettings();
							}
							if (this.gridRect.contains(tmpX, tmpY)) {
								if (this.pressedToggle != -1 && this.toggleRects[this.pressedToggle].contains(tmpX, tmpY + scrollOffset4)) {
									// Slot numbers here must match the toggleStates indices the
									// refresh methods use.
									switch (this.pressedToggle) {
									case 0:
										toggleWifi(this.pressedToggle);
										break;
									case 1:
										toggleMobileData(this.pressedToggle);
										break;
									case 2:
										cycleRingerMode(this.pressedToggle);
										break;
									case 3:
										cycleVolume(this.pressedToggle);
										break;
									case 4:
										toggleScreenLock(this.pressedToggle);
										break;
									case 5:
										toggleBluetooth(this.pressedToggle);
										break;
									case 6:
										openLocationSettings(this.pressedToggle);
										break;
									case 7:
										toggleAirplaneMode(this.pressedToggle);
										break;
									case 8:
										cycleBrightness(this.pressedToggle);
										break;
									case 9:
										openOneKeyLock(this.pressedToggle);
										break;
									}
								} else if (this.pressedApp != -1) {
									RectF check = new RectF(
											this.appItems[this.pressedApp].bounds.left, this.appItems[this.pressedApp].bounds.top,
											this.appItems[this.pressedApp].bounds.right, this.appItems[this.pressedApp].bounds.bottom + 30 * this.densityY);
									if (check.contains(tmpX, tmpY + scrollOffset4)) {
										// Pinned slots open a PopAppPanel. It is built once,
										// loaded with no GL handle, and reused until the back key
										// releases it. popupOpen then sends later touches, frames
										// and drawing to it.
										if (this.appInstalled[this.pressedApp]) {
											if (popupView == null) {
												this.popupView = new PopAppPanel(this.appItems[this.pressedApp].getPackageName());
												this.popupView.setBinFile("testOpenPopApp.bin");
												LockElement source = this.popupView;
												if (source != null) {
													try {
														source.setReady(false);
														source.setErrorListener((LoadCallback) null);
														source.setActionHandler(StatisticsReporter.getInstance());
														source.setStateHolder((ActionLinkCallback) null);
														source.setCallback((ObjectCallback) null);
														source.setBundleListener((ResultCallback) null);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												this.popupView.onLoad((GL10) null);
												this.popupView.onDetach();
											}
											this.popupView.onPostDraw();
											this.popupOpen = true;
											return true;
										}
										// In lockscreen mode the item launches itself through
										// execute(); otherwise the package and class are launched
										// directly and the launch is reported.
										if (this.lockscreenMode) {
											if ("com.brilezo.dockonelock".equals(
													this.appItems[this.pressedApp].getPackageName())) {
												onLoadStart();
											}
											this.appItems[this.pressedApp].execute();
											return true;
										}
										if (!this.lockscreenMode) {
											FlockerUtils.launchApp(FLockerApp.appContext,
													this.appItems[this.pressedApp].getPackageName(),
													this.appItems[this.pressedApp].getClassName());
											String src = this.appItems[this.pressedApp].getPackageName();
											StatisticsReporter.reportAppLaunchedFromLock(src);
										}
									}
								} else if (this.hasAds && this.adTouched && !this.isSwiping && this.adRect.contains(tmpX, tmpY + scrollOffset4)) {
									// A banner tap reports the page's ad and runs its action;
									// failures are logged, not thrown.
									AdInfo ad = this.shortcutList.get(this.currentPage);
									try {
										StatisticsReporter.reportRecommendedApp(ad.getAdId(), true);
										FlockerFunction.doAction(activity, ad.getAction(), ad.getActionParams());
									} catch (Exception e) {
										FileLogger.error(e);
									}
								}
							}
							// Tap state is cleared after every release, whether or not anything
							// ran, so the next press starts clean.
							this.adTouched = false;
							this.settingsTouched = false;
							this.pressedToggle = -1;
							this.pressedApp = -1;
						}
					}
				}
				// In lockscreen mode, a gesture that began outside the panel triggers relayout.
				if (!contains && this.lockscreenMode) this.relayout();
				result = contains;
			} else {
				try {
					this.popupView.onTouch(tracker);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	public final float getDensity() {
		return this.densityX;
	}

	@Override
	public final void drawOverlay(GL10 gl, GlCanvas canvas) {
		if (this.introFrames <= 0) {
			this.introFrames += 1;
		} else {
			GlCanvas.beginStencilWrite(gl);
			canvas.fillRect(gl, this.gridRect, 0);
			GlCanvas.beginStencilTest(gl);
			try {
				if (this.hasAds) {
					// The banner background is filled before the image so that the band is covered
					// even while adLoaded is false.
					canvas.fillRect(gl, this.adRect.left, this.adRect.right, this.adRect.top - scrollOffset4, this.adRect.bottom - scrollOffset4, -1);
					if (this.adLoaded) {
						canvas.drawTexture(gl, this.adImages[this.currentPage], this.adRect.left, this.adRect.top - scrollOffset4, this.adRect.width(), this.adRect.height(), this.pressScale);
					}
				}
				for (RectF toggleRect : this.toggleRects) canvas.fillRect(gl, toggleRect.left, toggleRect.right, toggleRect.top - scrollOffset4, toggleRect.bottom - scrollOffset4, 1006632960);
				for (int i = 0; i < 10; i++) {
					if (this.toggleImages[i] != null && !this.toggleImages[i].isLoaded()) {
						this.toggleImages[i].render(gl);
					}
					canvas.drawTexture(gl, this.toggleImages[i], this.toggleIconRects[i].left, this.toggleIconRects[i].top - scrollOffset4, this.toggleIconRects[i].width(), this.toggleIconRects[i].height());
				}
				if (this.appCount > 0 && this.appItems != null && this.appItems.length > 0) {
					for (int i = 0; i < this.appCount; i++) {
						if (this.appItems[i] != null && this.appItems[i].getImage() != null) {
							this.appItems[i].drawItem(gl, canvas, scrollOffset4);
						}
					}
				}
			} catch (Exception e) {
			}
			GlCanvas.endStencil(gl);
			// The change button is drawn after the stencil ends, so it is neither clipped nor
			// scrolled; the popup is drawn last, on top of everything.
			if (this.changeButtonImage != null && !this.changeButtonImage.isLoaded()) this.changeButtonImage.render(gl);
			canvas.drawTexture(gl, this.changeButtonImage, this.changeButtonRect);
			if (popupOpen) {
				try {
					this.popupView.onDraw(gl, canvas);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean onKey = false;
		switch (keyCode) {
		case 4:
			if (this.popupOpen) {
				if (this.popupView != null) {
					this.popupView.releaseAll();
					this.popupView = null;
				}
				this.popupOpen = false;
				onKey = true;
			} else onKey = super.onKeyUp(keyCode, event);
			break;
		}
		return onKey;
	}

	@Override
	public final float getSizeUnit() {
		return this.densityY;
	}

	@Override
	protected final float getDefaultY() {
		// The panel's default size is its computed pixel width and height, not a unit count.
		return this.panelHeight;
	}

	@Override
	protected final float getDefaultX() {
		return this.panelWidth;
	}

	@Override
	public final void onTransformChanged() {
	}

	@Override
	public final void onShow() {
		super.onShow();
		this.relayout();
	}

	@Override
	public final void onPostDraw() {
		this.introFrames = 0;
		this.resetLayout();
	}

	@Override
	public final void updateScroll() {
		super.updateScroll();
		if (this.popupOpen && this.popupView != null) {
			this.popupView.onInit();
		} else {
			if (this.hasAds && System.currentTimeMillis() - this.lastSwipeTime > 10000) {
				this.pressScale += this.scaleStep;
				if (this.pressScale <= 0.2f) {
					this.pressScale = 0.2f;
					this.scaleStep = 0.1f;
					if (this.isSwiping) {
						this.currentPage = this.targetPage;
					} else {
						this.currentPage++;
						if (this.currentPage > this.pageCount - 1) {
							this.currentPage = 0;
						}
					}
				} else if (this.pressScale >= 1.0f) {
					this.isSwiping = false;
					this.pressScale = 1;
					this.scaleStep = -0.1f;
					this.lastSwipeTime = System.currentTimeMillis();
				}
			}
			if (this.isFlinging) {
				// Example: a gap of 240 gives steps of 40, then about 33, then about 28, shrinking
				// geometrically. scrollBlocked is cleared once the gap falls to 2 px or less, so
				// taps work again slightly before the fling ends.
				float deltaY = (this.scrollTarget2 - this.scrollOrigin) / 6;
				if (Math.abs(this.scrollTarget2 - this.scrollOrigin) > 1) {
					this.isScrolling = true;
					this.scrollOrigin += deltaY;
					this.scrollBy(deltaY);
					if (Math.abs(this.scrollTarget2 - this.scrollOrigin) > 2) this.scrollBlocked = false;
				} else {
					this.isScrolling = false;
					this.scrollBlocked = false;
					this.isFlinging = false;
				}
			}
		}
	}

	@Override
	public final void onLoadStart() {
		super.onLoadStart();
		if (!this.lockscreenMode && FastAppService.getInstance() != null) {
			FastAppService.getInstance().requestRefresh();
		}
	}

	@Override
	public final void releaseAll() {
		try {
			super.releaseAll();
			try {
				if (!this.lockscreenMode && this.changeButtonImage != null) {
					this.changeButtonImage.release();
					this.changeButtonImage = null;
				}
				this.releaseAdImages();
			} catch (Exception e) {
			}
			if (this.toggleImages != null) {
				for (Sprite toggleImage : this.toggleImages) {
					if (toggleImage != null) {
						toggleImage.release();
					}
				}
			}
			if (this.overlay != null) {
				this.overlay.release();
				this.overlay = null;
			}
			if (this.appItems != null) {
				for (RecommendItem appItem : this.appItems) if (appItem != null) appItem.release();
			}
			if (this.appPositions.size() > 0) this.appPositions.clear();
			if (this.pinnedPositions != null && this.pinnedPositions.size() > 0) this.pinnedPositions.clear();
			this.lockerView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
