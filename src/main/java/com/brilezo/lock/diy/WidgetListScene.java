/*
 * Shows a horizontally scrolling strip of DIY resource items for one category (sceneCode) of a
 * given folderType. The strip combines preset items, locally stored configs and pages from the
 * server. onResume picks the selected code, uses the last request time to choose between the
 * cached list and a reload, and starts a DiySceneDataLoader. onLoaded and onUpdated pass local
 * configs to addLocalWidgets, while onWidgetsLoaded writes each server entry into the config store
 * before it is added. Pages that arrive before onEmpty wait in pendingWidgets; onEmpty flushes
 * them, drops the "-1" loading placeholder, moves the selected item forward and lays out every
 * item again.
 */
package com.brilezo.lock.diy;

import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.MomentumScroller;
import com.brilezo.lock.device.OverlayCallback;
import com.brilezo.lock.diyscence1.DiyConfigListCallback;
import com.brilezo.lock.diyscence1.DiySceneIconLoader;
import com.brilezo.lock.diyscence1.DiyWidgetListCallback;
import com.brilezo.lock.object.json.TimeDateLevelBean;
import com.brilezo.lock.prefs.DiyPrefs;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.scene.LockScene;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.flocker.common.provider.DiyResConfigContract;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.graphics.gl10.GLCircle;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.JsonDiyConfig;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.locker.api.dtd.diy.WidgetData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class WidgetListScene extends BaseScene implements
		DiyConfigListCallback, DiyWidgetListCallback, OverlayCallback {
	
    /**
     * Created in onResume only while null and cancelled and nulled in onPause, so each resume
     * cycle runs one load; the flag passed to start is true for loadState 1.
     */
    private DiySceneDataLoader downloader;
    /**
     * Only created when loadState is 2; it is called with loadedCount, sceneCode and an event tag,
     * "onShow" from onResume and "onUpdate" from update2.
     */
    private DiySceneDataRequest statReporter;
	/**
	 * Mirrors the stored unlock-effect setting for folderType 3: onResume selects preset "1" or
	 * "0" from it, and saveUnlockEffect writes it back only when it differs from storage.
	 */
	boolean unlocked = false;
	int folderType;
	String sceneCode;
	/**
	 * Unscaled base sizes; the constructor multiplies each by textSize, and itemWidth2 plus two
	 * paddings is the stride used for layout, visibility and hit testing.
	 */
	float iconSize = 28, iconInset = 3, itemRadius = 10, itemWidth2 = 100f;
	private float itemPadding = 3;
	/**
	 * diagonalSize is the item width times 1.414, roughly the diagonal of a square item; half of
	 * it is the progress ring radius.
	 */
	float itemSize, diagonalSize;
	MomentumScroller widgetScroller;
	boolean showingTip;
	private TextLabel tipText; 
	private float touchX, touchY;
	Sprite downIcon, updateIcon, errorIcon, selectIcon;
	GLCircle progressRing;
	/**
	 * Starts as the network state at construction, so the short-list toast in onLoaded can only
	 * appear when the device was offline then, and at most once per scene.
	 */
	private boolean hintShown;
	boolean networkOk;
	
	public String selectedCode;
	/**
	 * pressedIndex is -1 when no item is pressed; firstVisible and lastVisible form a half-open
	 * index range [firstVisible, lastVisible).
	 */
	private int pressedIndex = -1, firstVisible, lastVisible;
	
    // 1: use the cached list, 2: reload from the server
    private byte loadState;

	public WidgetListScene(final LockScene parent, final int folderType, final String sceneCode) {
		super(parent, (byte) 0, (byte) 1);
		this.folderType = folderType;
		this.sceneCode = sceneCode;

		// Example with textSize 1.5: item width and size become 150, icon 42, inset 4.5, radius
		// 15, padding 4.5, and diagonalSize about 212.1.
		itemWidth2 *= textSize;
		itemSize = itemWidth2;
		iconSize *= textSize;
		diagonalSize = itemWidth2 * 1.414f;
		iconInset *= textSize;
		itemRadius *= textSize;
		itemPadding *= textSize;
		selectIcon = TextureLoader.loadTexture("IMAGES/ui_item_select.png");

		initTip();
        hintShown = AppUtils.isNetworkAvailable(FLockerApp.appContext);
            
		// The scroll area spans x from 0 to keyInset and y from the top of the item row (including
		// two paddings) down to margin - itemHeight, the same band that handleEvent tests.
		final RectF r = new RectF(0, margin - itemHeight - itemSize
				- itemPadding * 2, keyInset, margin - itemHeight);
		widgetScroller = new MomentumScroller();
		widgetScroller.setBounds(r);
		widgetScroller.setListener(this);

		// Presets come first so that they take the lowest layout slots; onEmpty later relies on
		// "0" and "1" being at the front when it reorders.
		if (this.folderType == 1
				&& sceneCode.equals("190002")) {
			final DiyItem timeItem = new DiyItem(this);
			timeItem.resId = "110000";
			timeItem.iconTexture = TextureLoader.loadTexture("Scene1/110000/time_self_icon.pg");
			timeItem.iconLocked = true;
			timeItem.state = 1;
			timeItem.binName = "diy_timedate_v10.bin";
			items3.add(timeItem);
			itemCodes.add(timeItem.resId);
			layoutItem(timeItem, itemCodes.size() - 1);
		} else if (this.folderType == 3) {
			final LockSettings settings = new LockSettings();
			unlocked = settings.isUnlockEffectEnabled();
            settings.close();
			
			DiyItem noEffectItem = new DiyItem(this);
			noEffectItem.resId = "0";
			noEffectItem.iconTexture = TextureLoader.loadTexture("IMAGES/ui_diy_unlock_noeffect.png");
			noEffectItem.state = 1;
			noEffectItem.iconLocked = true;
			items3.add(noEffectItem);
			itemCodes.add(noEffectItem.resId);
			layoutItem(noEffectItem, itemCodes.size() - 1);
			if (sceneCode.equals("390001")) {
				DiyItem waveItem = new DiyItem(this);
				waveItem.resId = "1";
				waveItem.iconTexture = TextureLoader.loadTexture("IMAGES/ui_diy_unlock_wave.png");
				waveItem.iconLocked = true;
				waveItem.state = 1;
				items3.add(waveItem);
				itemCodes.add(waveItem.resId);
				layoutItem(waveItem, itemCodes.size() - 1);
			}

		} else {
			// Other folder types have no presets and leave the constructor without computing the
			// visible range; onEmpty and the add methods compute it later.
			return;
		}
		updateVisibleRange();
	}
	
	/**
	 * These field initializers run before the constructor body, even though they are declared
	 * below it, so the presets can be added to them there.
	 */
	private List<DiyItem> items3 = new ArrayList<DiyItem>();
	/**
	 * Holds one code per item in items3. It is used for duplicate checks, and its size gives the
	 * layout slot of the next appended item; onEmpty reorders items3 but not this list.
	 */
	private List<String> itemCodes = new ArrayList<String>();
	
	private boolean destroyed;
	
	/**
	 * Linear search by resId; returns null when no item matches. resId must not be null.
	 */
	private DiyItem findItem(String resId) {
		for (DiyItem it : items3) {
			if (resId.equals(it.resId)) return it;
		}
		return null;
	}


	/**
	 * index is an item count: up to 4 items the scroll top bound stays 0; from 5 on it is count ×
	 * stride − keyInset, e.g. 6 items, stride 106, keyInset 480 gives 156.
	 */
	private void scrollToItem(int index) {
		if(index >= 5) {
			widgetScroller.setTopBound(index * (itemWidth2 + itemPadding * 2) - keyInset, true);
		} else {
			widgetScroller.setTopBound(0,false);
		}
	}

	/**
	 * Writes the four flags, code and bin name for the time-date widget, then reloads it in the
	 * engine and calls releaseItems.
	 */
	void applyTimeDate(final LockSettings settings, final String code, final String binName) {
		settings.setFlagA(true);
		settings.setFlagB(true);
		settings.setFlagC(true);
		settings.setFlagD(true);
		settings.setDefaultCode2(code);
		settings.setBinText(binName);
		if (!code.equals(selectedCode)) {
			// reset the styles of every level of the newly applied widget
			final String current = settings.getDefaultCode2();
			final String levels = settings.getTimeDateLevels();
			for (int level : new Gson().fromJson(levels, TimeDateLevelBean.class).getmLevels()) {
				applyLevelStyles(settings, current + "_" + level, current + "_" + level, current + "_" + level);
			}
		}
		// Assigned only after the comparison above, so the level reset runs only when the applied
		// code changes.
		selectedCode = code;
		engine.reloadTimeDate();
		releaseItems();
	}

	private void layoutItem(DiyItem item, final int index) {
		// Example with textSize 1: slot 2 gives posX = 106 × 2 + 3 = 215; every item shares the
		// same posY row.
		item.posX = (itemWidth2 + itemPadding * 2) * index + itemPadding;
		item.posY = margin - itemHeight - itemSize - itemPadding * 2;
		// Passing index + 1 (the item count) keeps the scroll bound wide enough to reach the newly
		// placed item.
		scrollToItem(index + 1);
	}
	
	/**
	 * All three settings use the same key in every call shown here: float 1, second float 0 and
	 * the given int colour.
	 */
	static void applyLevelStyles(final LockSettings settings, final String getIntSetting, final String getIntSetting2, final String getIntSetting3) {
		settings.setFloatSetting(getIntSetting, 1f);
        settings.setFloatSetting2(getIntSetting2, 0);
        settings.setIntSetting(getIntSetting3, 0xfffffff);
	}

	/**
	 * Adds server entries as items, or refreshes existing ones. Each entry must already have a
	 * config stored, which onWidgetsLoaded saves before calling this. A pass stops early once
	 * onPause has set destroyed.
	 */
	private void addInternetWidgets(final List<WidgetData> destList) {
		DiyItem addItem = null;
		if (AppFeatures.debugLog) FileLogger.debug("msg", "insertInternetList ....." + destList.size());
		for (final WidgetData entry : destList) {
			if (destroyed) return;
			final String resId = entry.getWidgetCode();
			
			// An entry whose code is already listed reuses its item and only has its config
			// reloaded; it is not laid out again and its icon is not queued again.
			final boolean isNewItem = !itemCodes.contains(resId);
				if (isNewItem) {
					addItem = new DiyItem(this);
				} else {
					addItem = findItem(resId);
					if (addItem == null) addItem = new DiyItem(this);
				}
			JsonDiyConfig config = DiyConfigDao.queryConfig(FLockerApp.appContext, resId);
			// Entries with no stored config are skipped entirely.
			if(config != null){
				addItem.loadConfig(config);
				if (!itemCodes.contains(resId)) {
					itemCodes.add(addItem.resId);
					if(isNewItem){
						items3.add(addItem);
						layoutItem(addItem, itemCodes.size() - 1);
					}
					// Icon downloads are queued only for newly added items whose icon state is 0,
					// 2 or 3 and whose icon URL is not empty; the item itself is the download
					// callback.
					if ((config.getIconstate() == 0 || config
							.getIconstate() == 2 || config.getIconstate() == 3)
							&& !TextUtils.isEmpty(config.getIconUrl())) {
						DiySceneIconLoader.addCallback(addItem.resId, addItem);//放入图标任务中，listener为添加的dispaly(addItem)
						DiySceneIconLoader.enqueueIcon(addItem.resId);// 加入下载图标队列
					}
				}
				config.onDestroy();
			}
		}
		updateVisibleRange();
	}

	/**
	 * Adds local configs not yet listed, in the order given; onDestroy runs on every config,
	 * including skipped duplicates.
	 */
	private void addLocalWidgets(final List<JsonDiyConfig> destList) {
		DiyItem addItem = null;
		if (AppFeatures.debugLog) FileLogger.debug("msg", "insertLocalList ....." + destList.size());
		for (JsonDiyConfig config: destList) {
			if (destroyed) return;
			final String resId = config.getResid();

			if (!itemCodes.contains(resId)) {
				addItem = new DiyItem(this);
				addItem.loadConfig(config);
				items3.add(addItem);
				itemCodes.add(addItem.resId);
				layoutItem(addItem, itemCodes.size() - 1);
				if((config.getIconstate() == 0 || config.getIconstate() == 2 || config.getIconstate() == 3)
						&& !TextUtils.isEmpty(config.getIconUrl())){
					DiySceneIconLoader.addCallback(addItem.resId, addItem);//放入图标任务中，listener为添加的dispaly(addItem)
					DiySceneIconLoader.enqueueIcon(addItem.resId);//加入下载图标队列
				}
				// A config left in state 2 whose server and client versions match and are positive
				// is put back to state 1 and saved, e.g. sVer 3 and cVer 3.
				if(config.getState() == 2){//状态
					if(config.getsVer() == config.getcVer() && config.getsVer() > 0){
						config.setState(1);
						DiyConfigDao.update(FLockerApp.appContext, config);
					}
				}
			}
			config.onDestroy();
		}
		updateVisibleRange();
	}

	void initUpdateIcon() {
		updateIcon = TextureLoader.loadTexture("ui_hdpi/diy_res_update.png");
	}

	void initDownIcon() {
		downIcon = TextureLoader.loadTexture("ui_hdpi/diy_res_down.png");
	}

	void initErrorIcon() {
		errorIcon = TextureLoader.loadTexture("ui_hdpi/diy_res_error.png");
	}

	/**
	 * Built once, on first call; later calls keep the existing ring.
	 */
	void initProgressRing() {
		if (progressRing == null) {
			progressRing = new GLCircle();
			progressRing.init(diagonalSize / 2, 10, 10, 270, 60);
			progressRing.build();
		}
	}

	/**
	 * Example: offset −330, stride 106 gives firstVisible 3, so items 2 to 10 load icons, all
	 * others release theirs, and draw shows items 3 to 10.
	 */
	private void updateVisibleRange() {
		final int firstIndex = (int) (-(widgetScroller == null ? 0 : widgetScroller.getOffset()) / (itemWidth2 + itemPadding * 2));
		// While firstVisible is 0 the range is recomputed on every call, so items added at the
		// start of the list still get their icons loaded.
		if (firstIndex != firstVisible || firstVisible == 0) {
			firstVisible = firstIndex;
			if (firstVisible < 0) {
				firstVisible = 0;
			}
			
			// One extra item before the visible range is kept loaded, so scrolling back does not
			// show an empty icon.
			int firstProcess = firstVisible > 0 ? firstVisible - 1 : firstVisible;
			lastVisible = firstVisible + 8;
			for (int i = 0; i < items3.size(); i++) {
				if (i >= firstProcess && i < lastVisible)
					items3.get(i).loadIcon();
				else
					items3.get(i).releaseIcon();
			}
			
			tickItems();
		}
	}

    /**
     * Lets every item recompute its selected state, for example after selectedCode changes in
     * onResume.
     */
    final void tickItems() {
		for (int i= 0; i < items3.size(); i++) {
			items3.get(i).refreshSelected();
		}
    }
    
    final void initTip() {
		if (tipText == null) {
        	tipText = new TextLabel();
            final Paint desc = createPaint(0xffffffff, 21);
            tipText.setText(FLockerApp.appContext.getString(R.string.diy_tip), desc);
		}
    }

	/**
	 * Writes the setting and switches the engine effect only when the field differs from storage;
	 * the settings object is closed in both cases.
	 */
	void saveUnlockEffect() {
		final LockSettings settings = new LockSettings();
		if (unlocked != settings.isUnlockEffectEnabled()) {
			settings.setUnlockEffectEnabled(unlocked);
			if (unlocked) {
				engine.enableUnlockEffect();
			} else {
				engine.disableUnlockEffect();
			}
		}
		settings.close();
	}
    
    /**
     * loadedCount counts pages loaded for this category and never exceeds totalCount; both are
     * persisted per sceneCode in DiyPrefs.
     */
    private int loadedCount, totalCount;
    private byte updateCountdown;
    private boolean pendingUpdate;
    

	@Override
	public void update2() {
		super.update2();
        // updateCountdown counts frames down while pendingUpdate is set; when it reaches zero the
        // request is sent once and the flag clears.
        if (pendingUpdate) {
            if(--updateCountdown <= 0) {
                pendingUpdate = false;
                statReporter.request(loadedCount, sceneCode, "onUpdate");
            }
        }

        // The scroller animates only when there are items, so an empty strip does no scroll work.
        if (items3.size() > 0) {
		if (widgetScroller != null) widgetScroller.animateStep();
        }
	}

	@Override
	public void onLoaded(final List<JsonDiyConfig> configs) {
		if (AppFeatures.debugLog) FileLogger.debug("msg", "didLoadDownedEle .....");
	        if (!hintShown && configs.size() < 2) {
	            hintShown = true;
	            DialogHelper.showToastResource(FLockerApp.appContext, R.string.v10_slideup_more3);
	        }
		addLocalWidgets(configs);
		configs.clear();
		
        // During a reload, a "-1" loading placeholder is appended once after the local items and
        // stays last until server items replace it.
        if (loadState == 2) {
        		if (!itemCodes.contains("-1")) {
        			final LoadingDiyItem loadingItem = new LoadingDiyItem(this);
        			items3.add(loadingItem);
        			itemCodes.add("-1");
        			layoutItem(loadingItem, itemCodes.size() - 1);
        		}
        }
	}
	
	@Override
	public void onWidgetsLoaded(final List<WidgetData> dest, final int totalCount) {
        this.totalCount = totalCount;

        // Captured before the loop, so every row saved or updated below gets an update time of at
        // least this value and is excluded from the sweep after the loop.
        final long timeLimit = System.currentTimeMillis();
        boolean interrupted = false;
    		for (WidgetData entry: dest) {
				if (destroyed) {
					interrupted = true;
					break;
				}
				
    			final String resId = entry.getWidgetCode();
    			JsonDiyConfig config = DiyConfigDao.queryConfig(
    					FLockerApp.appContext, resId);
				if (config == null) {
					config = new JsonDiyConfig();
					config.setCreatetime(entry.getCreateTime());//创建时间
					config.setUpdatetime(System.currentTimeMillis());
					config.setIconstate(0);
					config.setState(0);//状态
					config.setIconUrl(entry.getWidgetPicture());
					config.setName(entry.getWidgetName());
					config.setKernel(entry.getMinKernel());
					config.setRessize(entry.getResSize());
					config.setResid(entry.getWidgetCode());
					config.setResType(entry.getWidgetType());
					config.setsVer(entry.getResVersion());
					config.setcVer(0);
					config.setDownUrl(entry.getResUrl());
					config.setBinfile(entry.getBinFile());
					config.setInstr(entry.getIntr());
					config.setDatagot(false);
					config.setUrlgot(false);
					config.setDownIdx(0);
					config.setUrlList(null);
					config.setUrlsize(null);
					config.setUrlVer(null);
					config.setCategoryCode(sceneCode);
					
					DiyConfigDao.save(FLockerApp.appContext, config);
				} else {
					int state = config.getState();
					// For icon state 1, the stored icon file is checked: a missing file or a
					// changed picture URL sets icon state 2 with the new URL, so
					// addInternetWidgets queues a new download.
					if(config.getIconstate()==1){
						String localPath = config.getIconUrl();
						String cloudPath = entry.getWidgetPicture();
						String iconName = config.getIconName();
						boolean isUpDated = false;
						if(TextUtils.isEmpty(iconName)){
							if(localPath!=null){
								// The file name is derived by replacing the last three characters,
								// e.g. ".../icon.png" gives "icon.pic", which is looked up in the
								// icons directory and remembered as the icon name if found.
								int slash = localPath.lastIndexOf("/");
								if(slash>0){
									String sd_name = localPath.substring(slash+1);
									String png_name = sd_name.substring(0,sd_name.length()-3)+"pic";
									File dataFile = FlockerUtils.getOrCreateDir("/DockLock_Full/Scene1/Icons/");
									File picFile =  new File(dataFile, png_name);
									if(picFile.exists()) {
										config.setIconName(png_name);
									}else{
										isUpDated = true;
									}
								}
							}
						} else {
							File dataFile = FlockerUtils.getOrCreateDir("/DockLock_Full/Scene1/Icons/");
							File picFile =  new File(dataFile, iconName);
							if(!picFile.exists()){
								isUpDated = true;
							}
						}
						if(isUpDated || !cloudPath.equals(localPath)){//地址不同更新
							config.setIconstate(2);
							config.setIconUrl(cloudPath);
						}
					}else{
						String localPath = config.getIconUrl();
						String cloudPath = entry.getWidgetPicture();
						if(!cloudPath.equals(localPath)){
							config.setIconstate(2);
							config.setIconUrl(cloudPath);
						}
					}
					// State 1 with a newer server version becomes 2 and records that version;
					// state 2 whose version now equals the server's goes back to 1.
					if(state == 1){
						if(entry.getResVersion() > config.getsVer()){
							config.setsVer(entry.getResVersion());
							config.setState(2);
						}
					}else if(state == 2){//下载状态置为空闲
						if(entry.getResVersion() == config.getsVer()){
							config.setState(1);
						}
					}
					if(!entry.getBinFile().equals(config.getBinfile())){
						config.setBinfile(entry.getBinFile());
					}
					if(!entry.getWidgetName().equals(config.getName())){
						config.setName(entry.getWidgetName());
					}
					if(!entry.getIntr().equals(config.getInstr())){
						config.setInstr(entry.getIntr());
					}
					// The category is rewritten when it differs from sceneCode or from the
					// category the store returns for this widget code.
					if(!sceneCode.equals(config.getCategoryCode()) ||
							!config.getCategoryCode().equals(DiyConfigDao.queryCategoryCode(FLockerApp.appContext, entry.getWidgetCode()))){
						config.setCategoryCode(sceneCode);
					}
					config.setUpdatetime(System.currentTimeMillis());
					DiyConfigDao.update(FLockerApp.appContext, config);
				}
				config.onDestroy();
    			
    		}
			// The sweep is skipped when the loop was interrupted, because unvisited rows would
			// otherwise be marked as well.
			if (!interrupted) {
			try {
				// entries of this category not refreshed by this load get a fixed update time
				final Cursor cursor = FLockerApp.appContext.getContentResolver().query(
						DiyResConfigContract.contentUri,
						new String[] { "content" },
						"updatetime <? AND category_code =? ",
						new String[] { String.valueOf(timeLimit), sceneCode },
						null);
				// An empty result is skipped; cursor.close runs unless parsing a row throws.
				if(cursor != null && !cursor.isAfterLast()){
					final Gson g = new Gson();
					while (cursor.moveToNext()) {
						final JsonDiyConfig config = g.fromJson(cursor.getString(0), JsonDiyConfig.class);
						config.setUpdatetime(1900000000000L);
						DiyConfigDao.update(FLockerApp.appContext, config);
					}
					
				}
				if (cursor != null) cursor.close();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			}
		
			// Before onEmpty, listReady is false and pages are only buffered, so they are laid out
			// together after the local items.
			if(listReady){
				// The "-1" loading placeholder is always the last item when present. Drop it
				// before appending real widgets so it doesn't sit between them. The list can
				// still be empty when the first page comes before the local load has begun.
				DiyItem lastItem = items3.isEmpty() ? null : items3.get(items3.size() - 1);
				if (lastItem instanceof LoadingDiyItem) {
					items3.remove(lastItem);
					itemCodes.remove("-1");
					lastItem.resetIcon();
					scrollToItem(itemCodes.size());
				}
				addInternetWidgets(dest);
			} else {
				if (pendingWidgets == null) pendingWidgets = new ArrayList<WidgetData>();
				pendingWidgets.addAll(dest);
			}

            // Each page raises loadedCount by one up to totalCount, e.g. 3 of 5 becomes 4, while 5
            // of 5 stays 5.
            if (loadedCount < totalCount) {
                loadedCount++;
            }else {
            loadedCount = totalCount;
            }
            // Count, total and time are saved; onResume uses the time to decide between the cached
            // list and a reload.
            final DiyPrefs editor = new DiyPrefs();
            editor.setCategoryCount(sceneCode, loadedCount);
            editor.setCategoryVersion(sceneCode, this.totalCount);
            final long now = System.currentTimeMillis();
            editor.setCategoryTime(sceneCode, now);
            editor.flush();
	}

	@Override
	public void draw(GL10 gl, GlCanvas canvas) {
		super.draw(gl, canvas);

		try {
			// The translucent black backdrop uses four paddings, matching getContentHeight.
			canvas.fillRect(gl, 0, keyInset, margin - itemHeight - itemSize
					- itemPadding * (4), margin - itemHeight, 0x99000000);

			int end = lastVisible;

			// Only items in [firstVisible, lastVisible) are drawn; exceptions in the frame are
			// caught and printed.
			for (int i = firstVisible; i < items3.size() && i < end; i++) {
				items3.get(i).draw(gl, canvas);
			}
			
			if (showingTip) {
				// The tip box is 150 × textSize high, centred vertically within margin, with the
				// text drawn at half the smaller screen size.
				final float dialogHeight = 150 * textSize;
				final float startX = 0 + GlobalParam.minScreenSize;
				final float startY = (margin - dialogHeight) / 2;
				canvas.drawShadowRect(gl, startX, startY, startY + dialogHeight);
				canvas.drawFadedRect(gl, startX, startY, startY + dialogHeight, 2 * textSize);
				if (tipText != null) tipText.draw(gl, canvas, GlobalParam.minScreenSize >> 1, startY + dialogHeight / 2, 3); 
			}
		} catch (Exception e) {e.printStackTrace();}
	}

	@Override
	public boolean handleEvent(TouchTracker track) {
		boolean handled = super.handleEvent(track);
		// releaseItems runs for every event, before any item is pressed or applied.
		releaseItems();
		if (!handled) {
			if (items3.size() > 0) {
				float offset = 0;
				if (widgetScroller != null) {
					handled = widgetScroller.onTouchEvent(track);
					offset = widgetScroller.getOffset();
				}

				if (track.isMoveLocked()) {
					// Subtracting the scroll offset maps the screen x to strip coordinates, e.g.
					// start x 50 at offset −212 gives 262, index 2 with stride 106.
					touchX = track.getStartPos().x - offset;
					touchY = track.getStartPos().y;
					
					
					if (touchY >= margin - itemHeight - itemSize
							&& touchY <= margin - itemHeight) {
						pressedIndex = (int) (touchX / (itemSize + itemPadding
								* 2));
						// A touch past the last item clears the press instead of highlighting.
						if (pressedIndex < items3.size()) {
							DiyItem item = items3.get(pressedIndex);
							item.highlighted = true;
							handled = true;
						} else {
							pressedIndex = -1;
						}
					}
				} else if (track.isDisabled()) {
					float endY = track.getLastTouchPos().y;
					// An item is applied only when the touch ends inside the row band and no tip
					// is showing; its highlight is cleared either way.
					if (!showingTip && (pressedIndex != -1 && endY >= margin
							- itemHeight - itemSize && endY <= margin - itemHeight)) {
						items3.get(pressedIndex).applyItem();
						handled = true;
						
					}
					if (pressedIndex != -1) items3.get(pressedIndex).highlighted = false;
					pressedIndex = -1;
				}
			}
		}

		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
		final LockSettings settings = new LockSettings();
		// Codes "0" and "1" match the unlock presets; a code of one character or less means no
		// stored resource, so the preset follows unlocked for folderType 3, or "0" for folderType
		// 4.
		if (folderType == 2) {// 主题 
			GlobalParam.themeIdBase = settings.getDefaultCode();
			selectedCode = GlobalParam.themeIdBase;
		} else if (folderType == 1) {
			 selectedCode = settings.getDefaultCode2();
		} else if (folderType == 3) {
			selectedCode = settings.getResIdString(folderType, "");
			if (selectedCode.length() > 1) {
				GlobalParam.wallIdBase = selectedCode;
			} else {
				if (unlocked) {
					selectedCode = "1";
				} else {
					selectedCode = "0";
				}
			}
		} else if (folderType == 4) {
			selectedCode = settings.getResIdString(folderType, "");
			if (selectedCode.length() > 1) {
				GlobalParam.wallIdBase = selectedCode;
			} else {
				selectedCode = "0";
			}
		}

        if (AppUtils.isNetworkAvailable(FLockerApp.appContext)) {
        	
            DiyPrefs dp = new DiyPrefs();
            // loadedCount is capped at totalCount, e.g. stored 7 of 5 becomes 5.
            loadedCount = dp.getCategoryCountOrOne(sceneCode);
    		totalCount = dp.getCategoryCount(sceneCode);
            if (loadedCount > totalCount) {
            	loadedCount = totalCount;
			}
            final long lastRequestTime = dp.getCategoryTime(sceneCode);
            // 24 × 60 × 60 × 1000 is 86,400,000 ms, one day; an older request, or none, forces a
            // reload.
            if (System.currentTimeMillis() - lastRequestTime < 24 * 60 * 60 * 1000) {
                // last load was within one day
                loadState = 1;
            } else {
                // more than one day since the last load: reload from the first page
                loadState = 2;
                // A reload restarts page counting at 1 and saves a count of 0.
                dp.setCategoryCount(sceneCode, 0);
        		loadedCount = 1;
            }
            dp.flush();
        } else {
            // do not report stat if there is no network
            loadState = 1;
        }
        
        if (loadState == 2) {
        	statReporter = new DiySceneDataRequest();
            statReporter.setListener(this);
            statReporter.request(loadedCount, sceneCode, "onShow");
        }
        
        // Created once per resume cycle. onPause nulls it, so the next onResume starts a new load.
        // listReady must be false before start so early pages are buffered.
        if (downloader == null) {
        	// listReady is cleared before start, so pages delivered early are buffered until
        	// onEmpty.
        	listReady = false;
        	downloader = new DiySceneDataLoader();
            downloader.setListener(this);
            downloader.start(loadState == 1, sceneCode);
        }
        
        networkOk = AppUtils.isNetworkAvailable(FLockerApp.appContext);
        settings.close();
        // tickItems refreshes selection marks against the selectedCode chosen above.
        tickItems();
	}
	@Override
	public void onUpdated(List<JsonDiyConfig> dest) {
		if (AppFeatures.debugLog) FileLogger.debug("msg", "didLoadUnDownEle .....");
		addLocalWidgets(dest);
		dest.clear();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Once destroyed is set, running adds stop at their next entry and onEmpty does nothing.
		destroyed = true;
		
		if (downIcon != null) {
			downIcon.recycle();
			downIcon = null;
		}
		if (updateIcon != null) {
			updateIcon.recycle();
			updateIcon = null;
		}
		if (selectIcon != null) {
			selectIcon.recycle();
			selectIcon = null;
		}
		if (errorIcon != null) {
			errorIcon.recycle();
			errorIcon = null;
		}
		if (downloader != null) {
			downloader.clearListener();
			if(downloader.isLoading())downloader.cancel();
			downloader = null;
		}
		if (statReporter != null) {
			statReporter.clearListener();
			if(statReporter.isRunning()) statReporter.cancel();
			statReporter = null;
		}
		// Each item's icon is reset before the list is emptied; itemCodes is cleared too, so both
		// stay in step.
		if (items3 != null) {
			for (DiyItem it : items3) {
				it.resetIcon();
			}
			items3.clear();

		}
		if (itemCodes != null) {
			itemCodes.clear();
		}
		if (pendingWidgets != null) {
			pendingWidgets.clear();
			pendingWidgets = null;
		}
		if (tipText != null) {
			tipText.release();
			tipText = null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart() {}

	@Override
	public void onStop() {
		// Clears any highlight left by an interrupted touch, then refreshes icon loading.
		if (pressedIndex != -1) items3.get(pressedIndex).highlighted = false;
		pressedIndex = -1;
		updateVisibleRange();
	}

	@Override
	public void onDestroy() {
		updateVisibleRange();
	}

	@Override
	public float getContentHeight() {
		return itemSize + itemPadding * 4;
	}
	
	/**
	 * Server pages buffered while listReady is false; onEmpty flushes them and leaves the list
	 * empty but not null.
	 */
	private List<WidgetData> pendingWidgets = null;
	private boolean listReady = true;

	@Override
	public void onEmpty() {
		if (AppFeatures.debugLog) FileLogger.debug("msg", "didLoadEnd .....");
		if (!destroyed) {
			listReady = true;
			downloader.clearListener();
			int targetPos;
			DiyItem item = null;
			if (pendingWidgets != null) {
				if (loadState == 2) {
					// The server's pages can come before any local item, with no placeholder.
	    			item = items3.isEmpty() ? null : items3.get(items3.size() - 1);
					if (item instanceof LoadingDiyItem) {
						items3.remove(item);
						itemCodes.remove("-1");
						item.resetIcon();
						scrollToItem(itemCodes.size());
					}
				}
				addInternetWidgets(pendingWidgets);
				pendingWidgets.clear();
			} else if (loadState == 2) {
        			if (!itemCodes.contains("-1")) {
        				final LoadingDiyItem loadingItem = new LoadingDiyItem(this);
        				items3.add(loadingItem);
        				itemCodes.add("-1");
        				layoutItem(loadingItem, itemCodes.size() - 1);
        			}
        		}
			final List<DiyItem> reorderedList = items3;
			final int end = reorderedList.size();
			targetPos = 0;
			// keep the preset unlock effects in front of the selected item
			if (folderType == 3) {
				if (selectedCode.equals("0")) {
					targetPos = 0;
				} else if (selectedCode.equals("1")) {
					targetPos = 1;
				} else {
					targetPos = 2;
				}
			}
			// Clamped so a short list cannot overflow, e.g. a target of 2 with two items becomes
			// 1.
			final int target = Math.min(targetPos, end - 1);
			
			// move the selected item to the target position
			for (int src = 0; src < end; src++) {
				item = reorderedList.get(src);
				if (item.resId.equals(selectedCode)) {
					reorderedList.remove(src);
					reorderedList.add(target, item);
					break;
				}
			}
			// re-layout all items
			for (int i = 0; i < end; i++) {
				layoutItem(reorderedList.get(i), i);
			}
			
			updateVisibleRange();
		}
	}

}
