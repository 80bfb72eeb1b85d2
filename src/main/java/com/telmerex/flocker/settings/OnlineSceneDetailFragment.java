/*
 * Shows a swipeable detail page for scenes that a content-provider cursor supplies, and lets the
 * user download, apply, vote on or share each scene. newInstance stores the arguments, and
 * onCreate reads them. onActivityCreated builds the adapter and starts a loader whose query
 * onCreateLoader picks by cursorType. onLoadFinished swaps in the cursor, finds the starting scene
 * and binds it; after that, onViewChanging rebinds on every swipe. The shared cursor, position and
 * sceneId tie the steps together: for every cursorType except 8, each reader first moves the
 * cursor back to position. updateActionButtons stores Byte action codes on the buttons, and
 * onClick passes them to handleAction.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.prefs.UpdateTimer;
import com.brilezo.lock.resource.CompletionListener;
import com.brilezo.lock.resource.ProgressListener;
import com.brilezo.lock.resource.ResTaskManager;
import com.brilezo.lock.stats.StatisticsReporter;
import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.common.provider.ScenesByCategoryColumns;
import com.telmerex.flocker.common.provider.ScenesByPageColumns;
import com.telmerex.flocker.common.provider.SceneAppContract;
import com.telmerex.flocker.common.provider.SceneDiySaveColumns;
import com.telmerex.flocker.settings.adapter.SceneActionListener;
import com.telmerex.flocker.settings.adapter.SceneCursorAdapter;
import com.telmerex.flocker.settings.adapter.SceneViewHolder;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.telmerex.lib.LibConfig;
import com.telmerex.lib.app.CustomDialog;
import com.telmerex.lib.graphics.HttpImageFetcher;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.lib.widget.HorizontalListView;
import com.telmerex.lib.widget.OnItemChangeListener;
import com.telmerex.lib.widget.OnItemClickListener;
import com.telmerex.locker.api.dtd.scene.SceneEmbedAppData;

import java.io.File;

/**
 * The fragment is its own loader callback, click, animation, download-progress, adapter-action and
 * list-change listener, so every event lands in this instance.
 */
public final class OnlineSceneDetailFragment extends Fragment implements
		LoaderManager.LoaderCallbacks, View.OnClickListener, Animation.AnimationListener,
		CompletionListener, ProgressListener, SceneActionListener, OnItemClickListener, OnItemChangeListener {
	/**
	 * Log tag that FileLogger and Log use throughout this class.
	 */
	static final String TAG = LibConfig.logTagPrefix + "Detail";

	// handler 状态，初始，加载中，已加载，加载失败
    private final int STATUS_IDLE = 0;
    private final int STATUS_LOADING = 1;
    /**
     * Also serves as the message code that onViewChanging posts to uiHandler 1500 ms after each
     * swipe; any pending copy is removed first, so only the last swipe's message is delivered.
     */
    private final int STATUS_READY = 2;
    private final int STATUS_FAILED = 3;

    /**
     * 静态标志指示需要在用户回到DetailFragment时，刷新一下安装和下载状态
     */
    public static boolean pendingReload = false;
    
	/**
	 * Created once in onActivityCreated; its listener is this fragment and its image loader
	 * becomes backgroundBlur.
	 */
	private SceneCursorAdapter sceneAdapter;
	/**
	 * Starts from the arguments. bindCurrentScene then replaces it with column 1 of the bound row,
	 * and it keys the preferences, provider queries and download calls.
	 */
	public int sceneId = 0;
	/**
	 * Selects the query in onCreateLoader. The value 8 loads a single scene row, so the code never
	 * repositions that cursor by position.
	 */
	public int cursorType = 0;
	/**
	 * Row id appended to the category URI for cursor types 5, 6 and 7.
	 */
	public int labelCode = 0;
	/**
	 * Index of the selected page. It stays -1 until moveToCurrentScene or onViewChanging sets it,
	 * so the adapter first receives -1.
	 */
	int position = -1;

    /**
     * Cursor from the latest load, or null. Its row pointer is shared, so readers move it to
     * position before reading columns.
     */
    public Cursor cursor;

	/**
	 * 0: 表示无状态,
	 * 1: 表示未打开过,
	 * 2: 表示已经提示过已安装,
	 * 3: 表示已经打开过
	 */
	private int appState = 0;
	/**
	 * Non-null only when the scene has a provider row whose package is not installed. Together
	 * with appState it drives the hint in onResume and the extra passed to SceneSettingActivity.
	 */
	private SceneEmbedAppData embedApp;
	
	/**
	 * Dismissed and cleared in onCompleted.
	 */
	CustomDialog progressDialog;
	/**
	 * Receives message 1, sent 500 ms after a background tap, and STATUS_READY, sent after swipes.
	 */
	private Handler uiHandler = new FragmentMessageHandler(this);

	/**
	 * Each task is kept so that starting a new one can cancel the one before it.
	 */
	private LoadSceneListTask stateTask;
	private DetailSceneTask appDataTask;
	private RecommendSceneTask sceneInfoTask;

	private HorizontalListView sceneList;
	private View rootView, slideInPanel, slideOutPanel;
	View selectedView, hintView;
	private ImageView guideImage, primaryButton;
	/**
	 * The tags on lockButton, downloadButton and primaryButton hold Byte action codes that
	 * updateActionButtons sets and handleAction interprets.
	 */
	ImageView lockButton, downloadButton, refreshButton, backgroundView, praiseIcon;
	private TextView titleView;
	TextView progressText;
	private TextView introText;
    ProgressBar downloadProgress;
    private ImageView updateBadge;

    /**
     * Recycled in onDestroy if it was ever set.
     */
    Bitmap previewBitmap;
	/**
	 * The adapter's image loader, paused in onStop and resumed in onResume.
	 */
	HttpImageFetcher backgroundBlur;
	/**
	 * Columns 15 and 14 of the bound row. When imageUrl is null, bindCurrentScene treats the scene
	 * as not yet bound and sets the title.
	 */
	String thumbUrl, imageUrl;
    /**
     * The four panel and hint animations are loaded once in onCreateView and reused by onClick and
     * onDrawableSelected.
     */
    private Animation currentAnim, panelShowAnim, panelHideAnim, hintShowAnim, hintHideAnim;
    /**
     * Hint cycle: 0 idle, 1 sliding in, 2 staying, 3 hiding. onAnimationEnd moves it 1 to 2, 2 to
     * 3 (via hideHintView) and 3 to 0. handleAction ignores every action while it is not 0.
     */
    private int animState;

	public static OnlineSceneDetailFragment newInstance(int sceneId,
			int cursorType, int labelCode, String diyCode) {
		OnlineSceneDetailFragment df = new OnlineSceneDetailFragment();
		// Bundle sized for the four values; onCreate reads them back by the same keys.
		Bundle b = new Bundle(4);
		b.putInt("sceneId", sceneId);
		b.putInt("cursorType", cursorType);
		b.putInt("labelCode", labelCode);
		b.putString("diyCode", diyCode);
		df.setArguments(b);
		return df;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Registers this fragment as the download listener. onDestroy clears the registration only
        // if it still points here, so a newer fragment's registration survives.
        ResTaskManager.getInstance().setListener(this);
		Bundle arguments = getArguments();
		sceneId = arguments.getInt("sceneId");
		cursorType = arguments.getInt("cursorType");
		labelCode = arguments.getInt("labelCode");
		
		// The report uses the type as given, before 9 is folded into 8; type 9 then loads the same
		// single-scene query as 8.
		StatisticsReporter.getInstance().reportSceneList(cursorType);
		if (cursorType == 9) {
			cursorType = 8;
		}
		
		if (AppFeatures.debugLog) {
			// position is still -1 here, because no cursor has loaded yet.
			FileLogger.debug(TAG, "Initial position: " + position);
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Without a container the fragment has no view, and later lifecycle steps that touch
            // views fail and are caught.
            if (container == null) {
                // No container to attach the view to
                return null;
            }

            rootView = inflater.inflate(R.layout.df_scene_info, container, false);

            rootView.findViewById(R.id.back).setOnClickListener(this);
            slideInPanel = rootView.findViewById(R.id.slide_intro);
            slideOutPanel = rootView.findViewById(R.id.slide_introout);

            guideImage = (ImageView) rootView.findViewById(R.id.guide_indicate);
            guideImage.setOnClickListener(this);

            backgroundView = (ImageView) rootView.findViewById(R.id.slide_background);
            backgroundView.setOnClickListener(this);

            lockButton = (ImageView) rootView.findViewById(R.id.primary_action_lock);
            lockButton.setOnClickListener(this);
            downloadButton = (ImageView) rootView.findViewById(R.id.second_action_button);
            downloadButton.setOnClickListener(this);
            updateBadge = (ImageView) rootView.findViewById(R.id.update_mark);
            primaryButton = (ImageView) rootView.findViewById(R.id.primary_action_button);
            primaryButton.setOnClickListener(this);
            downloadProgress = (ProgressBar) rootView.findViewById(R.id.progress);
            progressText = (TextView) rootView.findViewById(R.id.progress_text);

            hintView = rootView.findViewById(R.id.hint_view);
            praiseIcon = (ImageView) rootView.findViewById(R.id.praise_icon);
            introText = (TextView) rootView.findViewById(R.id.intro_text);

            SharedPreferences pref = FlockerPreferences.getInstance(getActivity());
            // The first-run flag is cleared before the guide image loads, so the guide is shown at
            // most once even if loading it runs out of memory.
            if (pref.getBoolean("prefs_detail_first_run", true)) {
                pref.edit().putBoolean("prefs_detail_first_run", false).commit();
                guideImage.setVisibility(View.VISIBLE);
                try {
                    guideImage.setImageResource(R.drawable.icon_guide_detail);
                } catch (OutOfMemoryError oom) {
                    guideImage.setVisibility(View.GONE);
                }
            }

            titleView = (TextView) rootView.findViewById(R.id.scene_title);
            // The generic "more" view is turned into the share button, which onClick handles under
            // R.id.more.
            ImageView tmp = (ImageView) rootView.findViewById(R.id.more);
            tmp.setOnClickListener(this);
            tmp.setImageResource(R.drawable.icon_share);
            tmp.setVisibility(View.VISIBLE);

            sceneList = (HorizontalListView) rootView.findViewById(R.id.list);
            sceneList.setItemClickListener(this);
            sceneList.setItemChangeListener(this);

            refreshButton = (ImageView) rootView.findViewById(R.id.action_refresh);
            // Running out of memory here leaves the button with its layout image; the click
            // listener is still set.
            try {
                refreshButton.setImageResource(R.drawable.flocker_btn_back_down);
            } catch (OutOfMemoryError oom) {
            }
            refreshButton.setOnClickListener(this);

            panelShowAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            panelHideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            hintShowAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_in);
            hintHideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_out);
        } catch (OutOfMemoryError oom) {
            getActivity().finish();
            return null;
        }

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

        if (backgroundBlur != null) {
            backgroundBlur.setPauseWork(false);
        }

        // pendingReload is static, so any instance can set it. Clearing it before the reload means
        // one request triggers one refreshSceneState.
        if (pendingReload) {
            pendingReload = false;
            refreshSceneState();
        }

        // The hint slides in only for a recorded, uninstalled embedded app in state 2, and only
        // when no hint animation is running. Setting animState to 1 starts the cycle that
        // onAnimationEnd drives.
        if (embedApp != null && appState == 2 && animState == 0) {
            // 显示App链接跳转提示
            introText.setText(embedApp.getIntroduction());

            animState = 1;
            hintView.setVisibility(View.VISIBLE);
            currentAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_in);
            currentAnim.setAnimationListener(this);
            hintView.startAnimation(currentAnim);
            hintView.setOnClickListener(this);
            // Stores the current scene id in system settings under this key.
            Settings.System.putInt(getActivity().getContentResolver(), "flocker_current_scene", sceneId);
        }
	}

    // 启动界面加载
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The guard builds the adapter only on the first call; later calls reuse it and only
            // restart the loader.
            if (sceneAdapter == null) {
                sceneAdapter = new SceneCursorAdapter(getActivity());
                sceneAdapter.listener = this;
                backgroundBlur = sceneAdapter.getImageLoader();
                sceneList.setAdapter(sceneAdapter, position);
            }
            // Loader id 5 with this fragment as callbacks; onCreateLoader chooses the query.
            getLoaderManager().initLoader(5, null, this);
        } catch (NullPointerException ignored) {
            // A null view from onCreateView leaves sceneList null, so the setup above throws and
            // the activity is closed.
            getActivity().finish();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Stops background image work while the fragment is not visible; onResume undoes this.
        backgroundBlur.setPauseWork(true);
    }

	@Override
	public void onDestroy() {
        try {
            super.onDestroy();
            // The check keeps a listener registered by another fragment in place.
            if (ResTaskManager.getInstance().getListener() == this) {
                ResTaskManager.getInstance().setListener(null);
            }
            if (previewBitmap != null) {
                previewBitmap.recycle();
            }
            // The state task and the recommendation task are cancelled so their results do not
            // reach this destroyed fragment.
            if (stateTask != null) {
                stateTask.cancel(true);
            }
            if (sceneInfoTask != null) {
                sceneInfoTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10 is the SceneSettingActivity launch from handleAction case 14. RESULT_OK runs
        // action 0, which is the download branch.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            handleAction(0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onClick(View v) {
		try {
			// Clicks read the current row, so the cursor is moved back to the selected page first,
			// except for the single-row type 8.
			if (8 != cursorType) {
				cursor.moveToPosition(position);
			}
			switch (v.getId()) {
			case R.id.back:
				getActivity().finish();
				break;
			case R.id.more:
					String imgTagPath = null;
					// Column 27 names the share image. The scene's own IMAGE folder is tried
					// first, then the thumbnail folder; for example, sceneId 42 with tag a.jpg
					// tries .../DockLock_Full/Scene42/IMAGE/a.jpg. An empty tag leaves the path
					// null.
					String imageTag = cursor.getString(27);
					if (!TextUtils.isEmpty(imageTag)) {
						imgTagPath = GlobalParam.getStoragePath() + "/DockLock_Full/Scene" + sceneId + "/IMAGE/" + imageTag;
						if (!(new File(imgTagPath).exists())) {
							imgTagPath = GlobalParam.getStoragePath() + "/DockLock_Full/scene_thumb/" + imageTag;
						}
					}
					// Column 10 is the share code and column 2 the scene name.
					String shareCode = cursor.getString(10);
					String sceneName = cursor.getString(2);
					FlockerFunction.openShareScene(getActivity(), shareCode, imgTagPath, sceneName, sceneId);
				break;
			case R.id.guide_indicate:
                guideImage.setVisibility(View.GONE);
                try {
                	// 存在move过程中，用户切换到另外一个scene的情况
                	SceneViewHolder holder = (SceneViewHolder) selectedView.getTag();
                    if (holder != null && holder.sceneId == sceneId) {
                        // Scroll distance is the header height, minus the adapter's screen height,
                        // plus one padding; for example, 1500 - 1280 + 20 gives 240 px, scrolled
                        // over 500 ms.
                        int moveValue = holder.headerView.getHeight()
                                - sceneAdapter.screenHeight
                                + getResources().getDimensionPixelOffset(R.dimen.padding_slightly);
                        holder.listView.smoothScrollBy(moveValue, 500);
                    }
                } catch (Throwable t) {
                    FileLogger.error("FL.App", "scene guide move failed :", t);
                }
		        break;
			case R.id.primary_action_lock:
			case R.id.second_action_button:
			case R.id.primary_action_button:
				// The tag is a boxed Byte that unboxes and widens to the int action code. A button
				// without a tag throws, and the catch below absorbs it.
				handleAction((Byte) v.getTag());
				break;
			case R.id.action_refresh:
			    // checkRequirements returning true means the check failed, just as handleAction
			    // aborts on true, so the reload runs only when it returns false.
			    if (!DialogHelper.checkRequirements(getActivity(), R.string.fl_msg_not_connected, true, true)) {
    				reloadAppInfo();
    				refreshButton.setVisibility(View.GONE);
			    }
				break;
			case R.id.slide_background:
			    slideInPanel.setVisibility(View.VISIBLE);
			    slideInPanel.startAnimation(hintShowAnim);
			    slideOutPanel.setVisibility(View.VISIBLE);
			    slideOutPanel.startAnimation(hintHideAnim);
			    // Message 1, 500 ms later, is handled by FragmentMessageHandler after the two
			    // panel animations start.
			    uiHandler.sendEmptyMessageDelayed(1, 500);
			    break;
			case R.id.hint_view:
                // Taps only dismiss the hint during its stay phase; taps while it slides in or out
                // are ignored.
                if (animState == 2) {
                    hideHintView();
                }
			    break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onViewChanging(View view, int toPosition) {
		try {
			selectedView = view;
			position = toPosition;
			SceneViewHolder holder = (SceneViewHolder) selectedView.getTag();
			// A page recycled from another scene is scrolled back to its top and its blur is
			// hidden before it shows this scene.
			if (holder.sceneId != sceneId) {
				holder.listView.setSelection(0);
				holder.blurView.setVisibility(View.GONE);
				if (AppFeatures.debugLog) {
					FileLogger.debug(TAG, "listView.setSelection(0)");
				}
			}
			if (AppFeatures.debugLog) {
				FileLogger.debug(TAG, "onViewChanging:" + cursor.getString(2) + ",position:" + position + ",count:" + cursor.getCount());
			}
			// After this call, sceneId names the scene of the new page, and the checks below use
			// it.
			bindCurrentScene();
			
			if (AppFeatures.debugLog) {
			    FileLogger.debug(TAG, "checkSceneInfo:" + (uiHandler == null));
			}
			// 检测缺失的scene图片加载，如果在详情页还没有加载过
			if (324 != sceneId && SceneDatabase.isSceneExpired(cursor)) {
                reloadAppInfo();
			}

            // Removing the pending message first makes rapid swipes deliver a single STATUS_READY,
            // 1500 ms after the last one.
            if (uiHandler != null) {
                uiHandler.removeMessages(STATUS_READY);
                uiHandler.sendEmptyMessageDelayed(STATUS_READY, 1500);
            }
			// The previous scene's embedded app is dropped before the lookup, so a scene without a
			// row ends with state 0 and no app.
			appState = 0;
			embedApp = null;
	        Cursor appCursor = null;
	        // 尝试拉取数据
	        try {
	            // Looks up the embedded-app row for this scene by scene_code.
	            appCursor = getActivity().getContentResolver().query(SceneAppContract.contentUri, null, "scene_code=? ", new String[] { String.valueOf(sceneId) }, null);
	            if (appCursor != null && appCursor.moveToFirst()) {
	                String packageName = appCursor.getString(appCursor.getColumnIndex("package_name"));
	                // The app is kept only when a package is named and not installed; otherwise
	                // appState stays 0 and no hint or badge appears.
	                if (!TextUtils.isEmpty(packageName) && !PackageUtils.isInstalled(getActivity(), packageName)) {
                        // The stored hasShow value becomes appState, using the same codes that
                        // setAppState writes back.
                        appState = appCursor.getInt(appCursor.getColumnIndex("hasShow"));
                        if (AppFeatures.debugLog) {
                            FileLogger.debug(TAG, "getAppData state:" + appState);
                        }
                        embedApp = new SceneEmbedAppData();
                        embedApp.setAppPackage(packageName);
                        embedApp.setLinkUrl(appCursor.getString(appCursor.getColumnIndex("link_url")));
                        embedApp.setMenuItem(appCursor.getString(appCursor.getColumnIndex("menu_item")));
                        embedApp.setImgUrl(appCursor.getString(appCursor.getColumnIndex("img_url")));
                        embedApp.setIntroduction(appCursor.getString(appCursor.getColumnIndex("introduction")));
                        embedApp.setHdImgUrl(appCursor.getString(appCursor.getColumnIndex("large_img_url")));
                        // The app image is fetched only for states 2 and 3, the states in which
                        // the hint may be shown.
                        if (appState > 1) {
                        	new AppImageTask(this).execute(embedApp.getImgUrl());
				        }
	                } else {
	                	// 隐藏了推荐的app处理
	                	appState = 0;
                    }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            if (appCursor != null) {
	                appCursor.close();
	            }
	        }
		} catch (Exception e) {
			e.printStackTrace();
			FileLogger.error(TAG, "Exception in onViewChanging" + e);
		}
	}

    /**
     * Runs an action code taken from a button tag or from onActivityResult. Nothing happens
     * without a cursor or while the hint is animating.
     */
    private void handleAction(int action) {
    	try {
    		if (cursor != null) {
    			if (8 != cursorType) {
                    cursor.moveToPosition(position);    			    
    			}

    			if (0 != animState) {
    				return;
    			}
    			switch (action) {
    			// Opens scene settings. An embedded app is passed only in states 0 and 1, and
    			// state 1 is consumed: it is persisted as 0, showAppRed is set and the badge is
    			// removed at once.
    			case 14:
    				Intent i = new Intent(getActivity(), SceneSettingActivity.class).putExtra("sceneId", sceneId);
    				// 检测推荐app的情况
    				if (embedApp != null && appState < 2) {
    					i.putExtra("app", embedApp);
    					if (appState == 1) {
    						setAppState(0);
    						i.putExtra("showAppRed", true);
    						// 立刻刷新界面
    						updateActionButtons();
    					}
    				}

    				startActivityForResult(i, 10);
                    break;
                // Codes 0, 1, 5 and 9 all start a download. A failed connection check stops here
                // before the timer is created.
                case 0:
                case 1:
                case 5:
                case 9:
                	if (DialogHelper.checkRequirements(getActivity(), R.string.fl_msg_not_connected, true, true)) {
                		break;
                	}
                    UpdateTimer timer = new UpdateTimer(getActivity());
                    
                    // A limited update timer shows a dialog instead of downloading. Less than
                    // 10485760 bytes (10 MiB) of free storage shows a toast. Otherwise the
                    // download starts and the scene leaves the pending-update list.
                    if (timer.isLimited()) {
                    	String title = getString(R.string.df_dialog_title);
                    	String msg = getString(R.string.fl_msg_modify_limitted);
                        String ok = getString(R.string.fl_button_modified);
                        String cancel = getString(R.string.fl_button_cancel);
                        VersionUpdateDialogListener confirmListener = new VersionUpdateDialogListener(this);
                        DialogHelper.createButtonDialog(
                        		getActivity(), title, msg,
                        		ok, cancel, null, confirmListener, -1);
                    } else if (FlockerUtils.getAvailableStorageBytes() < 10485760L) {
	                    DialogHelper.showToastResource(getActivity(), R.string.fl_msg_sdcard_space_insufficient);
                    } else {
                    	// 执行下载，检测更新下载时添加进来的
                    	ResTaskManager.getInstance().startDownScene(sceneId);
                    	ResTaskManager.getInstance().removeIdIndoingUpdate(sceneId);
                    }
                    // Runs for all three outcomes above, but not after a failed connection check.
                    timer.flush();
                    break;
                case 8:
                	// Column 25 is the download progress state; a pause is requested only when it
                	// is not 0.
                	if (cursor.getInt(25) != 0) {
                		ResTaskManager.getInstance().pauseDownScene(sceneId);
                	}
                	break;
                // Code 3 opens the confirm dialog with vote texts, and code 4 the same dialog with
                // share texts.
                case 3:
                    showToggleDialog(true);
                	break;
                case 4:
                	showToggleDialog(false);
    				break;
                case 6:
                case 7:
					// Codes 6 and 7 apply the downloaded scene, after checking that storage is
					// available.
					if (!FlockerUtils.isStorageAvailable()) {
						DialogHelper.showToastResource(getActivity(), R.string.fl_msg_sdcard_error);
						break;
					}
					
			    		// Column 30 holds the scene's format version; one newer than
			    		// AppFeatures.supportedSceneVersion shows an error dialog instead of
			    		// applying.
			    		int sceneVersion = cursor.getInt(30);
			    		if (AppFeatures.supportedSceneVersion < sceneVersion) {
		                    String title = getString(R.string.error_title);
		                    String msg = getString(R.string.fl_msg_scene_update_limit);
		                    String ok = getString(R.string.df_button_continue);
		                    DialogHelper.showConfirmDialog(getActivity(), title, msg, ok, null, new OnlineDetailDismissListener(this));
			    		} else {
			    			// Notifies observers of the DIY save URI before the scene is applied.
			    			getActivity().getContentResolver().notifyChange(SceneDiySaveColumns.contentUri, null);
				    		StatisticsReporter.reportDetailAction(sceneId);
			    			FlockerFunction.applyScene(getActivity(), sceneId, false, false);
                            // After applying, state 3 becomes 2, which lets onResume show the app
                            // hint.
                            if (appState == 3) {
                                setAppState(2);
                            }
			    		}
        			break;
                }
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * isVote chooses the title and message pair; the confirm listener receives the same flag to
     * decide what to do.
     */
    private void showToggleDialog(boolean isVote) {
    	try {
    		String title = getString(isVote ? R.string.df_dialog_toggle_title : R.string.fl_button_share);
    		String msg = getString(isVote ? R.string.df_dialog_toggle_vote : R.string.fl_msg_share_tip);
    		String ok = getString(R.string.fl_button_toggle_yes);
    		String cancel = getString(R.string.fl_button_cancel);
    		DialogHelper.showConfirmDialog(getActivity(), title, msg, ok, cancel, new ConfirmDialogListener(this, isVote));
		} catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without an embedded app. A failed provider update is only logged, so the
     * in-memory state can differ from the stored row.
     */
    private void setAppState(int state) {
        if (embedApp != null) {
            appState = state;
            ContentValues cv = new ContentValues(1);
            cv.put("hasShow", appState);
            try {
                getActivity().getContentResolver().update(SceneAppContract.contentUri, cv, "scene_code=?", new String[] { String.valueOf(sceneId) });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Picks the query by cursorType; every branch uses the same column list so that the fixed
	 * column indexes used elsewhere hold.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (cursorType) {
		case 0:
			// Excludes scene_id 1 and rows whose scene_state is 1, unless their
			// scene_progress_state is not 0. Scenes in use come first, then built-in DIY scenes,
			// then the most recently updated.
			return new CursorLoader(getActivity(), NewSceneContract.contentUri,
					SceneDatabase.sceneColumns,
					"scene_id<>? AND ( scene_state<>? OR (scene_state=? AND scene_progress_state<>? )) ",
					new String[] { "1", "1", "1", "0" },
					"scene_in_use DESC, scene_diy_built_in DESC, scene_update_time DESC");
		case 8:
			// Type 8, and type 9 after onCreate folds it in, loads the single row whose id is
			// sceneId.
			return new CursorLoader(getActivity(), ContentUris.withAppendedId(NewSceneContract.contentUri, sceneId),
					SceneDatabase.sceneColumns, null, null, null);
		case 2:
		    return new CursorLoader(getActivity(), ScenesByPageColumns.contentUri, SceneDatabase.sceneColumns, null, null, null);
        // Types 5, 6 and 7 read the same category URI and filter by type 0, 1 and 2 respectively.
        case 5:
			return new CursorLoader(getActivity(),
					ContentUris.withAppendedId(ScenesByCategoryColumns.contentUri, labelCode), SceneDatabase.sceneColumns,
					"type=? ", new String[] { String.valueOf(0) }, null);
		case 6:
			return new CursorLoader(getActivity(),
					ContentUris.withAppendedId(ScenesByCategoryColumns.contentUri, labelCode), SceneDatabase.sceneColumns,
					"type=? ", new String[] { String.valueOf(1) }, null);
		case 7:
			return new CursorLoader(getActivity(),
					ContentUris.withAppendedId(ScenesByCategoryColumns.contentUri, labelCode), SceneDatabase.sceneColumns,
					"type=? ", new String[] { String.valueOf(2) }, null);
		// Any other type gets no loader.
		default:
			return null;
		}
	}
	
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The field keeps whatever arrives, even a null or closed cursor, so later readers must
        // expect that.
        Cursor tempCursor = (Cursor) data;
        try {
            cursor = tempCursor;
            if (tempCursor != null && !tempCursor.isClosed()) {
                if (AppFeatures.debugLog) {
                    FileLogger.debug(TAG, "onLoadFinished count:"
                            + cursor.getCount()
                            + ",position:" + tempCursor.getPosition());
                }
                // Swap, locate and bind run in this order: bindCurrentScene reads the position
                // that moveToCurrentScene sets.
                sceneAdapter.swapCursor(tempCursor);
                moveToCurrentScene();
                bindCurrentScene();
            } else {
                // cursor无数据，则进行scene的详细拉取
                reloadAppInfo();
            }
        } catch (Exception e) {
            // Exceptions while binding are printed, and the page keeps its previous state.
            e.printStackTrace();
        }
    }

	@Override
	public void onLoaderReset(Loader loader) {
		// Hands no cursor to the adapter, so it stops reading the loader's cursor.
		if (sceneAdapter != null) {
			sceneAdapter.swapCursor(null);
		}
	}
	
	/**
	 * Sets position to the row whose id is sceneId, or to 0 when no row matches, and scrolls the
	 * list there only if the position changed.
	 */
	private void moveToCurrentScene() {
		// not found: stays at the first item
		int newPosition = 0;
		// The row the cursor already points at is checked first, which avoids a scan when the
		// loader left it on the target.
		if (SceneDatabase.getSceneId(cursor) == sceneId) {
			newPosition = cursor.getPosition();
		} else {
			// The scan starts at the second row because the first row needs no check: a match
			// there gives 0, the same as no match. For example, ids 7, 42, 13 with sceneId 13 give
			// position 2.
			cursor.moveToFirst();
			while (cursor.moveToNext()) {
				if (SceneDatabase.getSceneId(cursor) == sceneId) {
					newPosition = cursor.getPosition();
					break;
				}
			}
		}

		// setSelection runs only when the position changes, so reloads of the same data do not
		// move the list.
		if (position != newPosition) {
			if (AppFeatures.debugLog) {
				Log.d(TAG, "start move:" + position + ",newPosition:" + newPosition);
			}
			position = newPosition;
			sceneList.setSelection(position);
		}

	}

	private void reloadAppInfo() {
        // Only one detail fetch runs at a time: a newer request cancels the older one.
        if (appDataTask != null) {
            appDataTask.cancel(true);
        }
        appDataTask = new DetailSceneTask(this, sceneId);
        appDataTask.executeOnExecutor(SceneLoader.executor);
    }

	// bind the current cursor row to the selected view
	private void bindCurrentScene() {
		if (cursor == null) {
			return;
		}

		// For multi-row cursors, reading column 1 must come from the selected page's row.
		if (8 != cursorType) {
            if (position != cursor.getPosition()) {
                cursor.moveToPosition(position);
            }
		}
        int newSceneId = cursor.getInt(1);
        
        boolean sceneIdChanged = (sceneId != newSceneId);
    	boolean sceneNotLoaded = (imageUrl == null);
		// The title is set when the scene changes or when imageUrl is null, either before the
		// first bind or after resetSceneViews.
		if (sceneIdChanged || sceneNotLoaded) {
			sceneId = newSceneId;
			titleView.setText(cursor.getString(2));
		}
        
        SceneViewHolder holder = (SceneViewHolder) selectedView.getTag();
        // If the recorded page belongs to another scene, the list's current selected view is used
        // instead.
        if (holder.sceneId != sceneId) {
            selectedView = sceneList.getSelectedView();
		}
        imageUrl = cursor.getString(15);
        thumbUrl = cursor.getString(14);

        updateActionButtons();
	}

    /**
     * Column 24 is the scene's info code and column 25 its download state. All controls are hidden
     * first so each state shows only its own.
     */
    private void updateActionButtons() {
        int info = cursor.getInt(24);
        int stateInfo = cursor.getInt(25);
        try {
            primaryButton.setVisibility(View.GONE);
            lockButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
            updateBadge.setVisibility(View.GONE);

            switch (stateInfo) {
            case 0:
                // In state 0, info 1 shows action 5 (download) on the primary button. Info 3 shows
                // action 9 (download), plus button 4 unless the scene is 324.
                if (info == 1) {
                    primaryButton.setImageResource(R.drawable.icon_action_new);
                    primaryButton.setVisibility(View.VISIBLE);
                    primaryButton.setTag((byte) 5);
                    break;
                } else if (info == 3) {
                    primaryButton.setImageResource(R.drawable.icon_action_exchange);
                    primaryButton.setVisibility(View.VISIBLE);
                    primaryButton.setTag((byte) 9);
                    if (324 != sceneId) {
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setImageResource(R.drawable.icon_action_download);
                        downloadButton.setTag((byte) 4);
                    }
                    break;
                }
                // Other info values mean the scene is available locally. Column 29 equal to 1
                // marks a built-in DIY scene, which gets apply action 7 instead of 6; the lock
                // button opens settings with action 14.
                boolean diyBuiltIn = cursor.getInt(29) == 1;
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setImageResource(diyBuiltIn ? R.drawable.icon_action_exchange_diy : R.drawable.icon_action_exchange_share);
                primaryButton.setTag((byte) (diyBuiltIn ? 7 : 6));
                lockButton.setVisibility(View.VISIBLE);
                lockButton.setTag((byte) 14);
                lockButton.setImageResource(R.drawable.icon_action_editable);
                // The badge marks info 2, or an embedded app in state 1 that the settings page has
                // not shown yet.
                if (info == 2 || appState == 1) {
					// 显示提醒更新
					updateBadge.setVisibility(View.VISIBLE);
                }

                if (324 != sceneId && !diyBuiltIn) {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setImageResource(R.drawable.icon_action_download);
                    downloadButton.setTag((byte) 4);
                }
                break;
            case 1:
            case 2:
                // Download running: progress comes from the task manager. Below 80 the page shows
                // buttons with codes 8 and 3 and text such as "45 %". From 80 up the buttons turn
                // invisible but keep their space, and the text comes from a format string.
                int progress = ResTaskManager.getInstance().getRunningProgress(sceneId);
                if (progress < 80) {
                	lockButton.setVisibility(View.VISIBLE);
                	lockButton.setImageResource(R.drawable.icon_action_down_lock);
                	lockButton.setTag((byte) 8);
                    
                	downloadButton.setVisibility(View.VISIBLE);
                	downloadButton.setImageResource(R.drawable.icon_action_down_pause);
                	downloadButton.setTag((byte) 3);
                    progressText.setText(String.valueOf(progress + " %"));
                } else {
                	lockButton.setVisibility(View.INVISIBLE);
                	downloadButton.setVisibility(View.INVISIBLE);
                	progressText.setText(getString(R.string.scene_info_progress_text, progress) + " %");
                }
                downloadProgress.setProgress(progress);
                downloadProgress.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                break;
            // State 5 shows action 1 on the primary button, which goes through the download branch
            // of handleAction.
            case 5:
            	lockButton.setVisibility(View.VISIBLE);
            	lockButton.setImageResource(R.drawable.icon_action_down_lock);
            	lockButton.setTag((byte)-1);
            	
            	downloadButton.setVisibility(View.VISIBLE);
            	downloadButton.setImageResource(R.drawable.icon_action_down_pause);
            	downloadButton.setTag((byte) 3);
            	
            	primaryButton.setVisibility(View.VISIBLE);
            	primaryButton.setImageResource(R.drawable.icon_update);
            	primaryButton.setTag((byte) 1);
            	break;
            default:break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Final phase of the hint cycle. The view is hidden and made unclickable, and the exit
     * animation's end returns animState to 0. State 1 is persisted so that the badge and
     * showAppRed follow.
     */
    private void hideHintView() {
        animState = 3;
        hintView.setVisibility(View.GONE);
        hintView.setClickable(false);
        currentAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_out);
        currentAnim.setAnimationListener(this);
        hintView.startAnimation(currentAnim);
        setAppState(1);
    }

	@Override
	public void onAnimationEnd(Animation animation){
        // Drives the hint cycle: slide-in end starts the stay animation, stay end hides the hint,
        // and hide end shows the badge and frees handleAction.
        switch (animState) {
        case 1:
            currentAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.hint_stay);
            currentAnim.setAnimationListener(this);
            hintView.startAnimation(currentAnim);
            animState = 2;
            break;
        case 2:
            hideHintView();
            break;
        case 3:
            if (updateBadge != null) {
                updateBadge.setVisibility(View.VISIBLE);
            }
        	animState = 0;
            break;
        }
    }

	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationStart(Animation animation) {}

    @Override
    public void onCompleted() {// dismiss the progress dialog
        // Clearing the field lets a later completion find no dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onProgress(int scene, int progress) {
        // Progress may arrive after the fragment detaches or before a page is selected; both cases
        // are ignored.
        if (getActivity() == null || selectedView == null) {
            return;
        }
        SceneViewHolder holder = (SceneViewHolder) selectedView.getTag();
        // 退出界面也有收到进度的消息
        if (holder == null || holder.sceneId != scene) {
            return;
        }
        getActivity().runOnUiThread(new SceneDownloadProgressRunnable(this, progress));
    }

    @Override
    public void onDrawableSelected(Drawable result) {
        // Shows the chosen drawable as the background and starts hiding both panels with their
        // animations.
        if (backgroundView != null) {
            backgroundView.setBackgroundDrawable(result);
            backgroundView.setVisibility(View.VISIBLE);
            slideInPanel.setVisibility(View.GONE);
	        slideInPanel.startAnimation(panelShowAnim); 
	        slideOutPanel.setVisibility(View.GONE);
	        slideOutPanel.startAnimation(panelHideAnim); 
        }
    }

    @Override
    public void onTapped() {
        // Toggles this scene's vote flag and moves the stored count by one, clamped at 0. For
        // example, unvoted with count 5 becomes voted with 6, and tapping again returns to 5.
        SharedPreferences pref = getActivity().getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
        boolean isVoted = !pref.getBoolean("key_pref_is_vote_" + sceneId, false);
        int votePraiseCount = pref.getInt("key_pref_votes_numbers_" + sceneId, 0);
        votePraiseCount += isVoted ? 1 : -1;
        if (votePraiseCount < 0) {
            votePraiseCount = 0;
        }
        pref.edit().putInt("key_pref_votes_numbers_" + sceneId, votePraiseCount)
                .putBoolean("key_pref_is_vote_" + sceneId, isVoted)
                .commit();
        // The page is updated only if it still shows sceneId. The toast and the server call run
        // either way.
        SceneViewHolder holder = (SceneViewHolder) selectedView.getTag();
        if (holder.sceneId == sceneId) {
            holder.voteView.setText(String.valueOf(votePraiseCount));
            try {
                holder.voteView.setBackgroundResource(isVoted ? R.drawable.item_dot_rectangle : R.drawable.item_dot);
            } catch (Throwable t) {
                FileLogger.error(TAG, "praise setBackgroundResource failed", t);
            }
            StatisticsReporter.getInstance().reportToggleCount(isVoted, sceneId);
        }
        DialogHelper.showToastResource(getActivity(), isVoted ? R.string.msg_vote : R.string.msg_cancel_vote);

        AccountPrefs prefs = new AccountPrefs(getActivity());
        String username = prefs.getUserId();
        prefs.flush();
        // The vote is sent to the server only for a signed-in user id; NoOpCallback receives the
        // result.
        if (!TextUtils.isEmpty(username)) {
            SceneLoader.fetchSceneSearch(getActivity(), new NoOpCallback(this), sceneId, username, isVoted);
        }
    }

    /**
     * Shows the stored vote count and vote state of the current scene on its page, as
     * onTapped leaves them.
     */
    void reloadVoteCount() {
        SharedPreferences pref = getActivity().getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
        boolean isVoted = pref.getBoolean("key_pref_is_vote_" + sceneId, false);
        int votePraiseCount = pref.getInt("key_pref_votes_numbers_" + sceneId, 0);
        // Nothing changes if the selected page shows another scene.
        SceneViewHolder holder = (SceneViewHolder) selectedView.getTag();
        if (holder.sceneId == sceneId) {
            holder.voteView.setText(String.valueOf(votePraiseCount));
            holder.voteView.setBackgroundResource(isVoted ? R.drawable.item_dot_rectangle : R.drawable.item_dot);
        }
    }

    /**
     * Forgets the images of the scene shown, so that the next bind also sets the title of the
     * scene that sceneId now names.
     */
    void resetSceneViews() {
        imageUrl = null;
        thumbUrl = null;
    }

    public void refreshSceneInfo() {
        // Only one recommendation load runs at a time; the older task is cancelled even when the
        // new one cannot start.
        if (sceneInfoTask != null) {
            sceneInfoTask.cancel(true);
        }
        
        // 默认置下设置不可见
        try {
            // A missing selected page or holder throws here, and the new task is then not started.
            SceneViewHolder holder = (SceneViewHolder) selectedView.getTag();
            holder.recommendTitle.setVisibility(View.GONE);
            holder.recommendGrid.setVisibility(View.GONE);
            // The task receives the current imageUrl along with sceneId.
            sceneInfoTask = new RecommendSceneTask(this, sceneId, imageUrl);
            sceneInfoTask.executeOnExecutor(SceneLoader.executor);
        } catch (NullPointerException ignored) {
        }
    }

    public void refreshSceneState() {
        // Restarts the state load for the current sceneId. onResume calls this when pendingReload
        // was set.
        if (stateTask != null) {
            stateTask.cancel(true);
        }
        stateTask = new LoadSceneListTask(this, sceneId);
        stateTask.executeOnExecutor(SceneLoader.executor);
    }

}
