/*
 * Screen for browsing lock-screen scenes, with a local tab and an online tab; the online tab has
 * three sub-tabs: index 0 shows mLocalSceneArray, index 1 shows the paged mAllScenceList, and
 * index 2 shows labels. Data comes from SceneLoader, NetworkManager and SceneDatabase callbacks,
 * which may run off the UI thread. Those callbacks merge results into the shared lists,
 * synchronizing on the list where the code does so, and then post message codes to mHandler, which
 * updates the UI. The static sLocalSelect and the field mCurrentInterTabIndex decide which list,
 * adapter and grid every callback, click and scroll handler uses. onDestroy unregisters the
 * listeners and nulls mHandler, so posts made after teardown are dropped.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilezo.lock.R;
import com.brilezo.lock.base.LockGlobals;
import com.brilezo.lock.net.CacheCleaner;
import com.brilezo.lock.net.DataListener;
import com.brilezo.lock.net.ErrorCode;
import com.brilezo.lock.net.NetworkManager;
import com.brilezo.lock.net.NetworkUtils;
import com.brilezo.lock.net.RecommendImageManager;
import com.brilezo.lock.net.ResourceCleaner;
import com.brilezo.lock.net.SceneLoader;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.brilezo.lock.prefs.AppPrefs;
import com.brilezo.lock.prefs.SyncPrefs;
import com.brilezo.lock.prefs.UpdatePrefs;
import com.brilezo.lock.scene.RemoteScene;
import com.brilezo.lock.scene.SceneDatabase;
import com.brilezo.lock.scene.SceneListener;
import com.brilezo.lock.service.UpdateSceneService;
import com.brilezo.lock.task.ImageTaskPool;
import com.brilezo.lock.util.Logger;
import com.brilezo.lock.util.StorageUtils;
import com.brilezo.network.NetworkListener;
import com.brilezo.network.StatManager;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppConstants;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.DeviceUtils;
import com.telmerex.flocker.common.ThumbnailLoader;
import com.telmerex.flocker.common.data.BadgeCounter;
import com.telmerex.flocker.common.data.RecommendImage;
import com.telmerex.flocker.settings.adapter.LabelAdapter;
import com.telmerex.flocker.settings.adapter.SceneAdapter;
import com.telmerex.flocker.settings.bean.MoreAppBean;
import com.telmerex.flocker.settings.data.SceneDataHelper;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.flocker.settings.model.LabelInfo;
import com.telmerex.flocker.settings.model.SceneInfo;
import com.telmerex.flocker.settings.widget.MainGridLinearLayout;
import com.telmerex.flocker.settings.widget.MyImageSwitcher;
import com.telmerex.flocker.settings.widget.MySceneGridView;
import com.telmerex.flocker.settings.widget.ProgressWidget;
import com.telmerex.flocker.settings.widget.ScreenMetrics;
import com.telmerex.flocker.settings.widget.SwitcherListener;
import com.telmerex.locker.api.dtd.LabelData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity registers itself as the network listener with StatManager, as the listener of
 * SceneLoader and SceneDatabase, and as the click, scroll and item-click listener of its grids.
 * Every callback type therefore lands in this one object.
 */
public class GridSceneScreenActivity extends BaseActivity implements DialogInterface.OnCancelListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, NetworkListener, SceneListener, DataListener, SwitcherListener {

	/**
	 * Set in onCreate. onDestroy clears it only if it still points to this object, so a newer
	 * instance created before the old one is destroyed keeps its reference.
	 */
	public static GridSceneScreenActivity instance;

	/**
	 * Static, so the value outlives one activity instance. onCreate sets it to false only on Wi-Fi
	 * and never sets it to true, so without Wi-Fi the previous value carries over.
	 */
	public static boolean sLocalSelect = true;

	private TextView mLocalTab;
	private TextView mInterTab;

	/**
	 * Filled by onSceneIdReceived once mTodayList exists; each long id is narrowed to int.
	 */
	private List<Integer> mLoadedSceneIds = new ArrayList<Integer>();

	// 列表可视区域显示的第一个item的序号
	int mFirstVisibleItem = 0;
	// 列表可视区域可见的item的数量
	int mVisibleItemCount = 0;

	// 本地场景界面控件
	private LinearLayout mLocalViewContainer;

	// 在线场景界面控件
	private LinearLayout mInterViewContainer;

	/**
	 * Both views are inflated in onCreate and added to their containers with match-parent size
	 * (-1, -1).
	 */
	View mInterView;
	View mLocalView;

	// 在线场景列表
	GridView mInterGrid;

	// 本地场景列表
	GridView mLocalGrid;

	// 本地场景适配器
	SceneAdapter mLocalAdapter;

	// 在线场景适配器
	private SceneAdapter mRecommendAdapter;
	/**
	 * Despite its name, this adapter wraps mAllScenceList and backs online sub-tab 1; mLabAdapter
	 * backs sub-tab 2.
	 */
	private SceneAdapter mTodayAdapter;
	private LabelAdapter mLabAdapter;

	// 本地场景数据集合
	List<SceneInfo> mTodayList;

	// 分类标签图片集合
	List<LabelInfo> mLabList;

	// 在线界面外部容器
	MainGridLinearLayout mInterContainer;

	RelativeLayout mLoadingLayout;

	ProgressWidget mProgressDialog;

	// 广告图加载容器
	MyImageSwitcher mAdGallery;

	/**
	 * Paused in onStop and resumed in onStart and onResume. onScrollStateChanged also tells it
	 * when the grid is flinging.
	 */
	public ThumbnailLoader mThumbnailLoader;

	/**
	 * Message codes posted to mHandler. cancelLoading and sendFailureMessage post the literal
	 * codes 1007 and 1002 instead of a named constant.
	 */
	private static final int MSG_LOAD_MORE = 1006;

	private static final int MSG_INTER_REFASH = 1001;
	private static final int MSG_CANCEL_TIMER = 1003;
	private static final int MSG_ERROR_STATE = 1004;

	private static final int MSG_LOCAL_REFRESH = 2001;

	/**
	 * 15 density-independent units converted to pixels and truncated; at density 2.0 this gives 30
	 * px. It is applied to all four sides of each sub-tab title.
	 */
	final int mTitlePadding = (int) (15.0F * ScreenMetrics.density);
	// 在线场景tab索引
	private int mCurrentInterTabIndex = 1;

	// 广告图片集合
	List<RecommendImage> mRecommendList2;

	private List<View> mLocalViewBuffer;

	private List<MoreAppBean> mOtherSetList;

	/**
	 * The code is stored in mError before the message is posted, so whatever handles
	 * MSG_ERROR_STATE can read it. onClick also reads it: after ERROR_NO_DATA, the retry button
	 * does nothing.
	 */
	private void showError(ErrorCode errorCode) {
		mError = errorCode;
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_ERROR_STATE);
		}
	}

	/**
	 * mNextPage is the page passed to SceneLoader.loadPage and grows by one after each non-empty
	 * page. mTotalPage is the page value from the last callback or from SyncPrefs. Paging stops
	 * once mNextPage exceeds mTotalPage; for example, with a total of 3, loading pages 1 to 3
	 * leaves mNextPage at 4.
	 */
	private long mNextPage = 1L;
	private long mTotalPage = 1L;

	// 每次拼好，显示后，置为""
	String mVisilibleIds = "";

	// 全部列表
	private List<SceneInfo> mAllScenceList;

	/**
	 * Merges by id with a nested scan, so ids already in the list, or repeated within temp, are
	 * added only once, and existing entries keep their order. It runs both on SceneLoader
	 * callbacks and from refreshContent, which is why it holds the list lock.
	 */
	private void appendInterList(List<SceneInfo> temp) {
		synchronized (mAllScenceList) {
			for (SceneInfo info : temp) {
				boolean exist = false;
				for (SceneInfo inter : mAllScenceList) {
					if (info.id == inter.id) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					mAllScenceList.add(info);
				}
			}
		}
		// Reports the newly visible entries right away, so the first screenful of a fresh page
		// counts without waiting for a scroll.
		reportShowState();
		// Persists every id in the merged list, not just the new ones. For example, ids 3 and 7
		// become "3,7,", and the substring drops the trailing comma to give "3,7". refreshContent
		// later reads these ids back through SceneDataHelper.getOnlineSceneIds.
		String ids = "";
		for (SceneInfo info : mAllScenceList) {
			ids += info.id + ",";
		}
		ids = ids.substring(0, ids.length() - 1);

		SyncPrefs syncPrefs = new SyncPrefs(this);
		syncPrefs.setOnlineSceneIds(ids);
		syncPrefs.commit();
	}

	/**
	 * Starts LocalSceneLoadRunnable on a new thread, but only while the local tab is selected and
	 * mTodayList has been created, which loadLocalScenes does.
	 */
	final void loadOnlineScenes() {
		if (!sLocalSelect || mTodayList == null) {
			return;
		}
		new Thread(new LocalSceneLoadRunnable(this)).start();
	}

	/**
	 * Listeners are removed before anything is released, so callbacks arriving during teardown no
	 * longer reach this object. The outer catch means an exception in any later step stops the
	 * remaining cleanup without crashing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		StatManager.getInstance().setNetworkListener((NetworkListener) null);
		SceneLoader.getInstance().setListener(null);
		// Guards against a newer instance having already replaced the static reference.
		if (instance == this) {
			instance = null;
		}
		try {
			SceneDatabase.getInstance().setSceneListener((SceneListener) null);

			try {
				if (mSceneThread != null) {
					// Each worker thread is waited on for at most 100 ms, so onDestroy does not
					// block; a thread still running afterwards is simply dropped.
					mSceneThread.join(100);
					mSceneThread = null;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				if (mRecommendThread != null) {
					mRecommendThread.join(100);
					mRecommendThread = null;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// 初始化线程结束
			try {
				if (mInitThread != null) {
					mInitThread.join(100);
					mInitThread = null;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				// Any exception from these release calls is printed, and teardown continues with
				// the grids.
				SceneDataHelper.release();

				CacheCleaner.clear();
				ResourceCleaner.release();

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mInterGrid != null) {
				mInterGrid.setAdapter(null);
				mInterGrid.setOnItemClickListener(null);
				mInterGrid = null;
			}

			if (mLocalGrid != null) {
				mLocalGrid.setAdapter(null);
				mLocalGrid.setOnItemClickListener(null);
				mLocalGrid = null;
			}

			if (mLocalViewBuffer != null) {
				mLocalViewBuffer.clear();
				mLocalViewBuffer = null;
			}

			if (mBufferIds != null) {
				mBufferIds.clear();
				mBufferIds = null;
			}

			// Every helper that posts a message checks mHandler for null, so callbacks that still
			// arrive after this point post nothing.
			mHandler = null;

			if (mTodayList != null) {
				// recycleSceneInfo already empties the list; the clear that follows changes
				// nothing when recycling succeeded.
				recycleSceneInfo(mTodayList);
				mTodayList.clear();
			}
			if (mAllScenceList != null) {
				recycleSceneInfo(mAllScenceList);
				mAllScenceList.clear();
			}
			if (mOtherSetList != null) {
				List<MoreAppBean> temp = mOtherSetList;
				mOtherSetList.clear();
				mOtherSetList = null;
			}
			if (mLocalSceneArray != null) {
				recycleSceneInfo(mLocalSceneArray);
				mLocalSceneArray = null;
			}

			this.mInterViewContainer.removeAllViews();
			this.mLocalViewContainer.removeAllViews();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int stateFlagA = 0;
	private int stateFlagB = 0;

	/**
	 * 释放列表中的场景资源
	 * 
	 * @param list
	 */
	private static void recycleSceneInfo(List<SceneInfo> list) {
		if (list == null) {
			return;
		}

		try {
			for (SceneInfo info : list) {
				if (info != null && info.thumbnail != null) {
					info.thumbnail.recycle();
					info.thumbnail = null;
				}
				if (info != null && info.preview != null) {
					info.preview.recycle();
					info.preview = null;
				}
			}
			list.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 推荐场景数据集合
	private List<SceneInfo> mLocalSceneArray;

	/**
	 * Replaces mLocalSceneArray with a copy of list under its lock, then drops invalid entries. If
	 * the incoming count differs from the number of database ids, it requests the missing scenes.
	 * For example, with list ids [4,5], database ids [4,5,9] and no SceneDatabase entry for 9,
	 * temp becomes "9" and loadScenes("9", SOURCE) is issued. The count is taken from list before
	 * cleaning, not from the cleaned array.
	 */
	private void refreshLocalList(List<SceneInfo> list) {
		synchronized (mLocalSceneArray) {
			mLocalSceneArray.clear();
			for (SceneInfo info : list) {
				mLocalSceneArray.add(info);
			}
			// 清除本地目录中的非法场景信息
			SceneDataHelper.cleanInvalidScenes(mLocalSceneArray);
			// 获取本地数据库中的信息
			List<Long> dbids = SceneDataHelper.getLocalSceneIds();

			int dbSize = dbids != null ? dbids.size() : 0;
			if (list.size() != dbSize) {
				String temp = null;
				for (Long id : dbids) {
					SceneInfo info = SceneDataHelper.findScene(list, id.intValue());
					// An id counts as missing only if it is absent from list and also has no
					// SceneDatabase entry, which avoids requesting scenes already downloaded.
					if (info == null) {
						// 检查下载map中是否已经有了这个数据
						RemoteScene r = SceneDatabase.getInstance().getScene(id.longValue());
						if (r == null) {
							if (temp == null) {
								temp = String.valueOf(id);
							} else {
								temp += "," + id;
							}
						}
					}
				}
				String log = "recomandsceneidlist:" + temp;
				Logger.log();
				// Nothing is requested offline or when every database id is already covered. The
				// listener is set again because onDestroy and other paths may have cleared it.
				if (temp != null && NetworkUtils.isNetworkAvailable(this)) {
					SceneLoader.getInstance().setListener(this);
					SceneLoader.getInstance().loadScenes(temp, AppConstants.SOURCE);
					sendFailureMessage();
				}
			}
		}

		// Posted after the lock is released, so the handler does not wait on this thread.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_LOCAL_REFRESH);
		}
	}

	// 初始化线程
	private Thread mInitThread;

	/**
	 * Both tab backgrounds and both container visibilities come from sLocalSelect alone, so
	 * exactly one container is visible.
	 */
	final void updateTabState() {
		mLocalTab.setBackgroundResource(sLocalSelect ? R.drawable.button_pressed : R.drawable.titlebg);
		mInterTab.setBackgroundResource(!sLocalSelect ? R.drawable.button_pressed : R.drawable.titlebg);
		mLocalViewContainer.setVisibility(sLocalSelect ? View.VISIBLE : View.GONE);
		mInterViewContainer.setVisibility(!sLocalSelect ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCreate(Bundle localBundle) {
		super.onCreate(localBundle);

		setContentView(R.layout.brilezo_gridscene_screen_layout);

		mThumbnailLoader = new ThumbnailLoader(this, (int) getResources().getDimension(R.dimen.scene_thumbnail_width), (int) getResources().getDimension(R.dimen.scene_thumbnail_height));
		mThumbnailLoader.setLoadingImage(R.drawable.sceneloadingsmallcon);
		mThumbnailLoader.setImageCache(((FLockerApp) getApplication()).getLockManager());

		instance = this;

		// Resets static layout offsets that a previous instance may have left behind.
		MainGridLinearLayout.sTopOffset = MainGridLinearLayout.sBottomOffset = 0;

		// 消息
		findViewById(R.id.item_sysmessage).setOnClickListener(this);
		// 设置
		findViewById(R.id.item_mainset).setOnClickListener(this);

		// 本地场景
		findViewById(R.id.item_localscene).setOnClickListener(this);
		// 在线场景
		findViewById(R.id.item_interscene).setOnClickListener(this);

		mLocalViewContainer = (LinearLayout) findViewById(R.id.grid_localview);
		mInterViewContainer = (LinearLayout) findViewById(R.id.grid_interview);

		mLocalView = getLayoutInflater().inflate(R.layout.brilezo_gridscene_local_screen_layout, null);
		// 添加视图
		mLocalViewContainer.addView(mLocalView, -1, -1);

		mInterView = getLayoutInflater().inflate(R.layout.brilezo_gridscene_inter_screen_layout, null);
		mInterViewContainer.addView(mInterView, -1, -1);

		mLocalTab = (TextView) findViewById(R.id.item_localscene);
		mInterTab = (TextView) findViewById(R.id.item_interscene);

		// Wi-Fi opens the online tab; otherwise the static choice from an earlier instance stays.
		if (NetworkUtils.isWifiConnected(this)) {
			sLocalSelect = false;
		}

		// A single-worker pool shared through LockGlobals; reportShowState queues its report tasks
		// here.
		if (LockGlobals.sImageTaskPool == null) {
			LockGlobals.sImageTaskPool = new ImageTaskPool(1);
		}

		updateTabState();

		this.mAllScenceList = new ArrayList<SceneInfo>();

		this.mOtherSetList = new ArrayList<MoreAppBean>();

		this.mLabList = new ArrayList<LabelInfo>();

		this.mLocalSceneArray = new ArrayList<SceneInfo>();

		// 缓存
		mLocalViewBuffer = new ArrayList<View>();

		this.mBufferIds = new ArrayList<Integer>();

		try {

			AppPrefs appPrefs = new AppPrefs(this);
			// The first-use flag is cleared and committed before any dialog is shown, so the brand
			// tip appears at most once, even if showing it fails.
			boolean firstUse = appPrefs.isFirstUse();
			if (firstUse) {
				appPrefs.clearFirstUse();
			}
			int type = 0; // lenovo=1,oppo=2,miui=3
			String content = null;
			String title = null;
			Drawable icon = null;
			appPrefs.commit();
			if (firstUse) {
				// Brands are matched by a lowercase substring of Build.BRAND. The first branch
				// shows its tip only if the package manager resolves that explicit component; the
				// other two branches always set a type.
				String brand = android.os.Build.BRAND;
				if (!TextUtils.isEmpty(brand)) {
					// 联想
					if (brand.toLowerCase().indexOf("lenovo") != -1) {
						Intent openAppIntent = new Intent();
						android.content.ComponentName componentName = new android.content.ComponentName("com.lenovo.safe.powercenter",
								"com.lenovo.safe.powercenter.ui.SmartSettingActivity");
						openAppIntent.setComponent(componentName);
						ResolveInfo ri = getPackageManager().resolveActivity(openAppIntent, 0);
						if (ri != null) { // 非null代表存在
							type = 1;
							title = getString(R.string.brilezo_dialog_lenovo_title);
							content = getString(R.string.brilezo_dialog_lenovo_content);
							icon = getResources().getDrawable(R.drawable.lenovo_tip);
						}
					} else if (brand.toLowerCase().indexOf("oppo") != -1) {
						type = 2;
						title = getString(R.string.brilezo_dialog_oppo_title);
						content = getString(R.string.brilezo_dialog_oppo_content);
						icon = getResources().getDrawable(R.drawable.oppo_tip);
					} else if (brand.toLowerCase().indexOf("xiaomi") != -1) {
						type = 3;
						title = getString(R.string.brilezo_dialog_miui_title);
						content = getString(R.string.brilezo_dialog_mini_content);
						icon = getResources().getDrawable(R.drawable.miui_tip);
					}
					if (type != 0) {
						DialogHelper.showTipDialog(this, title, content, getString(R.string.brilezo_dialog_toset), getString(R.string.brilezo_dialog_hasset),
								icon, new BrandTipDialogListener(this, type), false);
					}
				}
			}

			// Only one branch of this chain runs: the unsupported-device dialog wins over the
			// uninstall dialog, and both suppress the update check and the data tip.
			if (!DeviceUtils.isDeviceSupported()) {
				DialogHelper.showDeviceDialog(this);
			} else if (AppUtils.needsUninstall(this, getPackageName())) {
				// 卸载应用
				DialogHelper.showUninstallDialog(this);
			} else if (NetworkUtils.isNetworkAvailable(this)) {
				UpdatePrefs updatePrefs = new UpdatePrefs(this);
				long lastTime = updatePrefs.getLastCheckTime();
				// Whole days since the last check, using integer division; 6.9 days gives 6, so
				// the auto-update setting is not even read until 7 days have passed.
				long interval = (System.currentTimeMillis() - lastTime) / 1000 / 60 / 60 / 24;
				boolean autoUpdate = (interval >= 7l) ? updatePrefs.isAutoUpdate() : false;
				updatePrefs.commit();
				if (autoUpdate) {
					Intent startIntent = new Intent(this, VersionDownloadActivity.class);
					startIntent.putExtra("action", 4); // 默认为自动更新
					startActivity(startIntent);
				} else {
					SharedPreferences defautSharePrefer = DeviceUtils.getPreferences(this);
					// The data-usage tip appears only off Wi-Fi and only while "pref_show_tip" is
					// unset or true; ShowTipDialogListener receives the preferences so it can
					// change that value.
					if (defautSharePrefer.getBoolean("pref_show_tip", true)) {
						if (!NetworkUtils.isWifiConnected(this)) {
							try {
								DialogHelper.showTipDialog(this, getString(R.string.setting_dialog_tishi), getString(R.string.scene_dialog_downscenebycpu), getString(R.string.brilezo_iknow), getString(R.string.brilezo_neverwarn),
										null, new ShowTipDialogListener(this, defautSharePrefer), false);
							} catch (Resources.NotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			// Inside the try block, so an exception in an earlier step leaves the activity
			// unregistered as the SceneDatabase listener.
			SceneDatabase.getInstance().setSceneListener((SceneListener) this);
		} catch (Exception localException) {
			localException.printStackTrace();
		}

		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Intent intent = new Intent(getApplicationContext(), UpdateSceneService.class);
			startService(intent);
		}

		// The thread is kept in a field so that onDestroy can join it.
		mInitThread = new Thread(new GridSceneInitRunnable(this));
		mInitThread.start();
	}

	@Override
	public void onStart() {
		super.onStart();
		mThumbnailLoader.setPaused(false);
	}

	@Override
	public void onStop() {
		super.onStop();
		mThumbnailLoader.setPaused(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppPrefs sharedPrefs = new AppPrefs(this);
		// Copies the persisted current scene id into the shared static on every resume, picking up
		// changes made on other screens.
		SceneDataHelper.sCurrentSceneId = sharedPrefs.getCurrentSceneId();

		sharedPrefs.commit();

		if (sLocalSelect) {
			loadOnlineScenes();
		}

		this.mThumbnailLoader.setPaused(false);

		// 注册网络监听
		StatManager.getInstance().setNetworkListener(this);

		// The online tab instead gets a refresh message, because its data lives in lists this
		// activity already holds.
		if (!sLocalSelect) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_LOCAL_REFRESH);
			}
		}

		// The unread count is written to the message tab, and the tab is hidden when the count is
		// zero or below.
		BadgeCounter counter = new BadgeCounter();
		int countNo = counter.getUnreadCount(this);
		TextView messageTab = (TextView) findViewById(R.id.item_sysmessage);
		messageTab.setText(String.valueOf(countNo));

		messageTab.setVisibility(countNo > 0 ? View.VISIBLE : View.GONE);

		// Set again on every resume because refreshLocalList and onDestroy also set or clear the
		// SceneLoader listener.
		SceneLoader.getInstance().setListener(this);
	}

	/**
	 * mLoading is cleared before the message is posted, so the next scroll to the end can request
	 * another page.
	 */
	private void cancelLoading() {
		mLoading = false;
		if (mHandler != null) {
			mHandler.sendEmptyMessage(1007);
		}
	}

	final void sendRefreshMessage() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_INTER_REFASH);
		}
	}

	private void sendFailureMessage() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(1002);
		}
	}

	private void sendDoneMessage() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_CANCEL_TIMER);
		}
	}

	/**
	 * Forces the local tab. It scans storage only when the SD card is available, otherwise showing
	 * a toast. The list, adapter and grid are created lazily and bound only once. loadOnlineScenes
	 * now passes its checks because mTodayList exists and sLocalSelect is true. Scroll tracking is
	 * reset so reportShowState does not use positions from the other grid.
	 */
	static void loadLocalScenes(GridSceneScreenActivity activity) {
		sLocalSelect = true;
		if (!StorageUtils.isSdCardAvailable()) {
			DialogHelper.showToast(activity, R.string.scene_nosdcardavaid);
		} else {
			SceneDatabase.getInstance().scanLocalScenes();
			SceneDataHelper.clearCache();
		}
		if (activity.mTodayList == null) {
			activity.mTodayList = new ArrayList<SceneInfo>();
		}
		if (activity.mLocalGrid == null) {
			if (activity.mLocalAdapter == null) {
				activity.mLocalAdapter = new SceneAdapter(activity, activity.mTodayList);
			}
			activity.mLocalGrid = (GridView) activity.mLocalView.findViewById(R.id.gridscene_gridview);
			activity.mLocalGrid.setAdapter(activity.mLocalAdapter);
			activity.mLocalGrid.setOnItemClickListener(activity);
			activity.mLocalGrid.setOnScrollListener(activity);
		}
		activity.loadOnlineScenes();
		activity.mThumbnailLoader.setLoadingImage(R.drawable.sceneloadingsmallcon);
		activity.mFirstVisibleItem = 0;
		activity.mVisibleItemCount = 0;
		activity.updateTabState();
	}

	/**
	 * The container lookup and offset reset happen only on the first call; the sub-tab listeners
	 * and padding are reapplied each time. refreshContent runs before updateTabState, so the grid
	 * is populated before the container is shown.
	 */
	static void initInterView(GridSceneScreenActivity activity) {
		if (activity.mInterContainer == null) {
			activity.mInterContainer = (MainGridLinearLayout) activity.mInterView.findViewById(R.id.gridscene_pullrefresh);
			MainGridLinearLayout.sTopOffset = 0;
			MainGridLinearLayout.sBottomOffset = 0;
		}
		activity.mLoadingLayout = (RelativeLayout) activity.mInterView.findViewById(R.id.gridscene_sceneloading);
		View allTab = activity.mInterView.findViewById(R.id.item_interscene_all);
		allTab.setOnClickListener(activity);
		allTab.setPadding(activity.mTitlePadding, activity.mTitlePadding, activity.mTitlePadding, activity.mTitlePadding);
		View classifyTab = activity.mInterView.findViewById(R.id.item_interscene_classifty);
		classifyTab.setOnClickListener(activity);
		classifyTab.setPadding(activity.mTitlePadding, activity.mTitlePadding, activity.mTitlePadding, activity.mTitlePadding);
		classifyTab.setPadding(activity.mTitlePadding, activity.mTitlePadding, activity.mTitlePadding, activity.mTitlePadding);
		View recommendTab = activity.mInterView.findViewById(R.id.item_interscene_recomand);
		recommendTab.setOnClickListener(activity);
		recommendTab.setPadding(activity.mTitlePadding, activity.mTitlePadding, activity.mTitlePadding, activity.mTitlePadding);
		activity.mFirstVisibleItem = 0;
		activity.mVisibleItemCount = 0;
		activity.refreshContent();
		activity.updateTabState();
	}

	/**
	 * Notifies whichever adapter belongs to the visible tab. If that grid is still null, the
	 * resulting exception is caught and logged.
	 */
	static void notifyDataChanged(GridSceneScreenActivity activity) {
		try {
			BaseAdapter adapter = (BaseAdapter) (sLocalSelect ? activity.mLocalGrid.getAdapter() : activity.mInterGrid.getAdapter());
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.i("FLocker.App", "Exception when notifying dataset change: " + e.getMessage());
		}
	}

	@Override
	public final void onNetworkError() {
		try {
			sendDoneMessage();
			if (mLoading) {
				cancelLoading();
			} else {
				if (NetworkUtils.isNetworkAvailable(this)) {
					showError(ErrorCode.ERROR_RECEIVE_EXCPTION);
				} else {
					showError(ErrorCode.ERROR_NET_NOT_CON);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onDataChanged(int type) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_LOCAL_REFRESH);
		}

	}

	@Override
	public final void onSceneIdReceived(long id) {
		if (mTodayList != null) {
			mLoadedSceneIds.add((int) id);
		}
	}

	@Override
	public final void onLabelsReceived(List<LabelData> labels) {
		sendDoneMessage();

		try {
			synchronized (mLabList) {
				if (labels != null && labels.size() > 0) {

					SyncPrefs syncPrefs = new SyncPrefs(this);

					syncPrefs.setLabelTime(System.currentTimeMillis());

					syncPrefs.commit();

					for (LabelData labelInfo : labels) {
						boolean exist = false;
						for (LabelInfo label : mLabList) {
							if (label.code == labelInfo.getLabelCode().longValue()) {
								exist = true;
								break;
							}
						}
						if (!exist) {
							LabelInfo info = new LabelInfo();
							// 加入链表
							info.name = labelInfo.getLabelName();
							info.code = labelInfo.getLabelCode();
							String imgUrl = labelInfo.getLabelImage().substring(labelInfo.getLabelImage().lastIndexOf("/") + 1, labelInfo.getLabelImage().length());
							info.imagePath = Environment.getExternalStorageDirectory() + "/DockLock_Full/label/" + imgUrl;
							info.imageUrl = labelInfo.getLabelImage();
							File postCache = new File(info.imagePath);
							info.imageCached = postCache.exists();

							mLabList.add(info);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_LOCAL_REFRESH);
		}

	}

	private List<Integer> mBufferIds;

	@Override
	public final void onPageEmpty(List<RemoteScene> data, long page) {

	}

	@Override
	public final void onSyncComplete() {
		sendDoneMessage();

		refreshLocalList(SceneDataHelper.loadScenes(SceneDataHelper.getLocalSceneIds()));

		SyncPrefs syncPrefs = new SyncPrefs(this);
		syncPrefs.setRecommendTime(System.currentTimeMillis());
		syncPrefs.commit();

	}

	@Override
	public final void onRecommendPageChanged(int position) {
		if (sLocalSelect) {
			return;
		}
		LinearLayout index = (LinearLayout) mInterView.findViewById(R.id.gridscene_recommandindex);
		for (int i = 0; i < index.getChildCount(); i++) {
			index.getChildAt(i).setBackgroundResource(i == position ? R.color.recomand_selected : R.color.recomand_noselect);
		}
	}

	@Override
	public final void onLocalScenesReceived(List<RemoteScene> data) {

		try {
			sendDoneMessage();
			if (data != null) {
				SceneDataHelper.clearCache();

				for (RemoteScene info : data) {
					mLocalSceneArray.add(SceneDataHelper.fromRemoteScene(info));
				}

				SyncPrefs syncPrefs = new SyncPrefs(this);
				syncPrefs.setRecommendTime(System.currentTimeMillis());
				syncPrefs.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_LOCAL_REFRESH);
		}
	}

	@Override
	public final void onOnlinePageReceived(List<RemoteScene> data, long page) {

		try {
			if (data != null && data.size() > 0) {
				appendInterList(SceneDataHelper.fromRemoteScenes(data));

				mTotalPage = page;

				SyncPrefs syncPrefs = new SyncPrefs(this);
				syncPrefs.setTotalPage((int) page);
				syncPrefs.setOnlineTime(System.currentTimeMillis());
				syncPrefs.commit();

				mNextPage++;
			} else {
				showError(ErrorCode.ERROR_NO_DATA);
			}
			if (mLoading) {
				cancelLoading();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_LOCAL_REFRESH);
		}
		sendDoneMessage();
	}

	/**
	 * Set by onScroll and read by onScrollStateChanged to trigger loading the next page.
	 */
	boolean mAtListEnd = false;

	@Override
	public void onCancel(DialogInterface arg0) {
		showError(ErrorCode.ERROR_USER_CANCEL);
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.item_mainset) {
				// 设置
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.item_sysmessage) {// 系统消息

				Intent intent = new Intent(this, SysMessageScreenActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.item_localscene) {
				// 本地场景界面
				if (!sLocalSelect) {
					sLocalSelect = true;
					sendRefreshMessage();
				}
			} else if (v.getId() == R.id.item_interscene) {
				// 在线场景界面
				if (sLocalSelect) {
					sLocalSelect = false;
					sendRefreshMessage();
				}
			} else if (v.getId() == R.id.item_interscene_all) {
				if (mCurrentInterTabIndex != 1) {
					mCurrentInterTabIndex = 1;
					refreshContent();
				}
			} else if (v.getId() == R.id.item_interscene_classifty) {// 分类
				if (mCurrentInterTabIndex != 2) {
					mCurrentInterTabIndex = 2;
					refreshContent();
				}
				if (!mLoading) {
					cancelLoading();
				}
			} else if (v.getId() == R.id.item_interscene_recomand) {// 推荐
				if (mCurrentInterTabIndex != 0) {
					mCurrentInterTabIndex = 0;
					refreshContent();
				}
				if (!mLoading) {
					cancelLoading();
				}
			} else if (v.getId() == R.id.gridscene_notcnon_regetbutton) {// 刷新按钮
				if (mError != ErrorCode.ERROR_NO_DATA) {
					if (NetworkUtils.isNetworkAvailable(GridSceneScreenActivity.this)) {
						refreshContent();
					} else {
						DialogHelper.showNetworkSettingDialog(this);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	ErrorCode mError;

	/**
	 * Shows the grid, hides the error layout and clears mLoading, builds or drops the ad gallery,
	 * then fills the grid for the current sub-tab. Tabs 0 and 1 reuse cached data unless their
	 * sync stamp is missing or more than 12 whole hours old. A network request goes out only when
	 * DialogHelper.showNetworkDialog returns false; when it returns true, ERROR_NET_NOT_CON is
	 * shown instead.
	 */
	final void refreshContent() {
		mInterView.findViewById(R.id.gridscene_gridview).setVisibility(View.VISIBLE);
		mInterView.findViewById(R.id.gridscene_notconn_layout).setVisibility(View.GONE);

		if (mLoading) {
			mLoading = false;
		}
		// 取广告实体
		if (mAdGallery == null) {

			// The gallery is built only once; a null image entry leaves a null slot in the
			// drawable list.
			mRecommendList2 = RecommendImageManager.getInstance().getImages(1);
			if (mRecommendList2 != null && mRecommendList2.size() > 0) {

				Drawable drawables[] = new Drawable[mRecommendList2.size()];
				for (int i = 0; i < drawables.length; i++) {
					RecommendImage recommendImg = null;
					recommendImg = mRecommendList2.get(i);
					if (recommendImg == null) {
						continue;
					}
					drawables[i] = RecommendImageManager.getInstance().getDrawable(recommendImg);
				}

				mAdGallery = (MyImageSwitcher) findViewById(R.id.gridscene_imageswitcher);

				mAdGallery.setImages(Arrays.asList(drawables));

				mAdGallery.setVisibility(View.VISIBLE);

				mAdGallery.setSwitcherListener(this);
				// 设置焦点
				LinearLayout recomand = (LinearLayout) mInterView.findViewById(R.id.gridscene_recommandindex);
				recomand.removeAllViews();
				recomand.setVisibility(View.VISIBLE);
				for (int i = 0; i < mRecommendList2.size(); i++) {
					View view = new View(this);
					// Each indicator bar is an equal share of the screen width; with 4 images on a
					// 720 px screen, each bar is 180 px wide.
					ViewGroup.LayoutParams linearlp = new ViewGroup.LayoutParams(ScreenMetrics.screenWidth / mRecommendList2.size(), -1);
					view.setLayoutParams(linearlp);
					view.setBackgroundResource(i == 0 ? R.color.recomand_selected : R.color.recomand_noselect);
					recomand.addView(view);
				}

				mAdGallery.setOnClickListener(new RecommendImageClickListener(this));
				mAdGallery.setAnimations(R.anim.brilezo_anim_in_alpha, R.anim.brilezo_anim_out_alpha);
			}
		} else {
			// A gallery with no children is hidden and forgotten, so the next call tries to build
			// it again.
			if (mAdGallery.getChildCount() == 0) {
				mAdGallery.setVisibility(View.GONE);
				mAdGallery = null;
				LinearLayout recomand = (LinearLayout) mInterView.findViewById(R.id.gridscene_recommandindex);
				recomand.setVisibility(View.GONE);
				MainGridLinearLayout.sTopOffset = 0;
				MainGridLinearLayout.sBottomOffset = 0;
			}
		}

		switch (mCurrentInterTabIndex) {
		case 0:// 推荐
			if (mLocalSceneArray == null || mLocalSceneArray.size() == 0) {
				SyncPrefs syncPrefs = new SyncPrefs(this);
				// Whole hours since the last recommend sync; 12.9 hours gives 12, which still
				// counts as fresh.
				int hour = (int) ((System.currentTimeMillis() - syncPrefs.getRecommendTime()) / 1000 / 60 / 60);
				if (syncPrefs.getRecommendTime() == 0l || hour > 12) {
					if (!DialogHelper.showNetworkDialog(this, R.string.brilezo_scence_data_title, true, false)) {
						sendFailureMessage();
						NetworkManager.getInstance().loadRecommendScenes(this);
					} else {
						showError(ErrorCode.ERROR_NET_NOT_CON);
					}
				} else {
					List<Long> temp = SceneDataHelper.getLocalSceneIds();
					List<SceneInfo> localInfos = SceneDataHelper.loadScenes(temp);
					if (localInfos == null || localInfos.size() == 0) {
						if (!DialogHelper.showNetworkDialog(this, R.string.brilezo_scence_data_title, true, true)) {
							NetworkManager.getInstance().loadRecommendScenes(this);
							sendFailureMessage();
						} else {
							showError(ErrorCode.ERROR_NET_NOT_CON);
						}
					} else {
						refreshLocalList(localInfos);
					}
				}
			}

			mThumbnailLoader.setLoadingImage(R.drawable.sceneloadingsmallcon);

			if (mRecommendAdapter == null) {
				mRecommendAdapter = new SceneAdapter(this, mLocalSceneArray);
			}

			// One grid view is shared by all three sub-tabs. Its scroll listener and height are
			// set only when it is first created; later tab switches just swap the adapter and
			// click listener.
			if (mInterGrid == null) {
				mInterGrid = (MySceneGridView) mInterView.findViewById(R.id.gridscene_gridview);
				mInterGrid.setAdapter(mRecommendAdapter);
				mInterGrid.setOnItemClickListener(this);
				mInterGrid.setNumColumns(3);
				mInterGrid.setOnScrollListener(this);

				// 重设区域布局高度
				LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) mInterGrid.getLayoutParams();
				int labelHeight = (int) getResources().getDimension(R.dimen.grid_view_scene_label_height);
				int titleHeight = (int) getResources().getDimension(R.dimen.title_height);
				// The grid fills what remains below the title and label rows; for example, 1280 -
				// (60 + 80) = 1140 px.
				headerLayoutParams.height = ScreenMetrics.screenHeight - (labelHeight + titleHeight);
				mInterGrid.setLayoutParams(headerLayoutParams);

			} else {
				mInterGrid.setAdapter(mRecommendAdapter);
				mInterGrid.setOnItemClickListener(this);
				mInterGrid.setNumColumns(3);
			}

			mInterContainer.setGridView(mInterGrid);
			break;
		case 1:
			if (mAllScenceList == null || mAllScenceList.size() <= 0) {
				SyncPrefs syncPrefs = new SyncPrefs(this);

				int hour = (int) ((System.currentTimeMillis() - syncPrefs.getOnlineTime()) / 1000 / 60 / 60);

				if (syncPrefs.getOnlineTime() == 0l || hour > 12) {
					if (!DialogHelper.showNetworkDialog(this, R.string.brilezo_scence_data_title, true, false)) {
						sendFailureMessage();
						SceneLoader.getInstance().loadPage(AppConstants.LIST_TYPE, AppConstants.SOURCE, mNextPage);
					} else {
						showError(ErrorCode.ERROR_NET_NOT_CON);
					}
				} else {
					List<Long> temp = SceneDataHelper.getOnlineSceneIds();
					List<SceneInfo> localInfos = SceneDataHelper.loadScenes(temp);
					if (localInfos == null || localInfos.size() == 0) {
						if (AppUtils.isOfflineEnabled() && DeviceUtils.isOfflineMode(this)) {
							DialogHelper.showDataDialog(this);
						} else if (NetworkUtils.isNetworkAvailable(this)) {
							sendFailureMessage();
							SceneLoader.getInstance().loadPage(AppConstants.LIST_TYPE, AppConstants.SOURCE, mNextPage);
						} else {
							showError(ErrorCode.ERROR_NET_NOT_CON);
						}
					} else {
						// Restores paging from cache, assuming 15 scenes per page; 32 cached
						// scenes give 32 / 15 + 1 = 3 as the next page.
						mTotalPage = syncPrefs.getTotalPage();
						mNextPage = (localInfos.size() / 15) + 1;
						appendInterList(localInfos);
					}
				}

				// Committed whether or not anything was written.
				syncPrefs.commit();
			}

			mThumbnailLoader.setLoadingImage(R.drawable.sceneloadingsmallcon);

			if (mTodayAdapter == null) {
				mTodayAdapter = new SceneAdapter(this, mAllScenceList);
			}

			if (mInterGrid == null) {
				mInterGrid = (MySceneGridView) mInterView.findViewById(R.id.gridscene_gridview);
				mInterGrid.setAdapter(mTodayAdapter);
				mInterGrid.setOnItemClickListener(this);
				mInterGrid.setNumColumns(3);
				mInterGrid.setOnScrollListener(this);

				// 重设区域布局高度
				LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) mInterGrid.getLayoutParams();
				int labelHeight = (int) getResources().getDimension(R.dimen.grid_view_scene_label_height);
				int titleHeight = (int) getResources().getDimension(R.dimen.title_height);
				headerLayoutParams.height = ScreenMetrics.screenHeight - (labelHeight + titleHeight);
				mInterGrid.setLayoutParams(headerLayoutParams);
			} else {
				mInterGrid.setAdapter(mTodayAdapter);
				mInterGrid.setNumColumns(3);
				mInterGrid.setOnItemClickListener(this);
			}

			mInterContainer.setGridView(mInterGrid);
			break;
		case 2:
			if (mLabList == null || mLabList.size() == 0) {
				if (!DialogHelper.showNetworkDialog(this, R.string.brilezo_scence_data_title, true, false)) {
					sendFailureMessage();
					// 开始加载分类列表
					SceneLoader.getInstance().loadLabels();
				} else {
					showError(ErrorCode.ERROR_NET_NOT_CON);
				}
			}

			mThumbnailLoader.setLoadingImage(R.drawable.defaultclassiftyicon);

			if (mLabAdapter == null) {
				mLabAdapter = new LabelAdapter(this, this.mLabList);
			}

			if (mInterGrid == null) {
				mInterGrid = (GridView) mInterView.findViewById(R.id.gridscene_gridview);

				mInterGrid.setAdapter(mLabAdapter);

				// Labels use two columns, and clicks go to labelItemClickListener instead of
				// onItemClick.
				mInterGrid.setNumColumns(2);
				mInterGrid.setOnScrollListener(this);
				mInterGrid.setOnItemClickListener(labelItemClickListener);
			} else {
				mInterGrid.setAdapter(mLabAdapter);
				mInterGrid.setNumColumns(2);
				mInterGrid.setOnItemClickListener(labelItemClickListener);
			}
			mInterContainer.setGridView(mInterGrid);
			break;
		default:
			break;
		}

		// The title-bar child at position i is highlighted when i equals mCurrentInterTabIndex, so
		// the child order in the layout must match the index values.
		LinearLayout titleBar = (LinearLayout) mInterView.findViewById(R.id.item_interscene_channel);

		if (titleBar != null) {
			for (int i = 0; i < titleBar.getChildCount(); i++) {
				TextView titleItemTab = (TextView) titleBar.getChildAt(i);
				titleItemTab.setBackgroundResource(i == this.mCurrentInterTabIndex ? R.drawable.grid_title_selected : R.drawable.grid_title_noselect);
				titleItemTab.setGravity(Gravity.CENTER);
				titleItemTab.setPadding(mTitlePadding, mTitlePadding, mTitlePadding, mTitlePadding);
			}
		}
	}

	/**
	 * Created during field initialization with this activity, so it exists before onCreate runs.
	 */
	AdapterView.OnItemClickListener labelItemClickListener = new LabelItemClickListener(this);

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		try {

			List<SceneInfo> list = null;

			if (sLocalSelect) {
				list = this.mLocalAdapter.getList();
			} else if (mCurrentInterTabIndex == 1) {
				list = this.mTodayAdapter.getList();
			} else {
				list = this.mRecommendAdapter.getList();
			}

			if (list == null || position >= list.size() || mLoading) {
				return;
			}

			if (sLocalSelect) {
				SceneInfo info = list.get(position);
				if (info.id == 1) {
					if (ScapeDiyController.getScapeDiyCount(this) == 0) {
						Intent localIntent = new Intent(this, PictureScreenActivity.class);
						SceneDataHelper.sSceneList = list;
						localIntent.putExtra("detail", true);
						this.startActivity(localIntent);
						return;
					}
				}
			}
			List<SceneInfo> detailList = list;
			if (sLocalSelect && ScapeDiyController.getScapeDiyCount(this) == 0) {
				List<SceneInfo> temp = new ArrayList<SceneInfo>();
				for (SceneInfo i : list) {
					if (i.id != 1) {
						temp.add(i);
					}
				}
				detailList = temp;
			}
			Intent intent = new Intent(this, DetailSceneScreenActivity.class);
			SceneDataHelper.sSceneList = detailList;
			intent.putExtra("sceneId", list.get(position).id);
			this.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Set when a scroll-triggered page request starts; cleared by cancelLoading and
	 * refreshContent.
	 */
	private boolean mLoading;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Posts the done message before the default back handling, which may finish the
			// activity.
			sendDoneMessage();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// 判断已经到达列表尾部
		if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0) {
			mAtListEnd = true;
		} else {
			mAtListEnd = false;
		}
	}

	private Thread mSceneThread;
	private Thread mRecommendThread;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		mThumbnailLoader.setFlinging(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);

		if (mAtListEnd && !mLoading && (mCurrentInterTabIndex == 1 || mCurrentInterTabIndex == 3)) {
			if (mCurrentInterTabIndex == 1 && !sLocalSelect && this.mNextPage <= mTotalPage) {
				SceneLoader.getInstance().loadPage(AppConstants.LIST_TYPE, AppConstants.SOURCE, mNextPage);
				mLoading = true;
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_LOAD_MORE);
				}
			}
		}

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!sLocalSelect && mCurrentInterTabIndex == 1) {
				reportShowState();
			}
		}
	}

	/**
	 * Reports each scene of mAllScenceList at most once, using showReported as the marker. If the
	 * grid has not laid out yet, so its last visible position is -1, the first 8 items are assumed
	 * visible. Indices past the list size are skipped. The report task goes to the shared
	 * single-worker pool and only when at least one new id was collected.
	 */
	private void reportShowState() {
		mVisilibleIds = "";
		if (mInterGrid == null || mAllScenceList == null || mAllScenceList.size() == 0) {
			return;
		}
		int size = mAllScenceList.size();
		if (mInterGrid.getLastVisiblePosition() == -1) {
			mFirstVisibleItem = 0;
			mVisibleItemCount = 8;
		}

		int endIndex = mFirstVisibleItem + mVisibleItemCount;
		for (int i = mFirstVisibleItem; i < endIndex; i++) {
			if (i < size) {
				SceneInfo info = mAllScenceList.get(i);
				if (info.showReported == 0) {
					mVisilibleIds += info.id + ",";
					info.showReported = 1;
				}
			}
		}
		if (!TextUtils.isEmpty(mVisilibleIds)) {
			LockGlobals.sImageTaskPool.addTask(null, new SceneShowReportListener(this));
		}
	}

	/**
	 * Created during field initialization, so posts work even before onCreate completes; onDestroy
	 * sets it to null.
	 */
	Handler mHandler = new GridSceneHandler(this);
}
