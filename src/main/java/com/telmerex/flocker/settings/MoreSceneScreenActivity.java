/*
 * Shows a paged grid of scenes for one label, fetching pages from the shared SceneLoader singleton
 * and appending each result to sceneList, the list the adapter displays. onCreate reads the label
 * name and code from the intent, registers this screen as the loader's listener, then calls
 * setupGridAndLoad, which requests the first page. The loader answers through onPageReceived or
 * onNetworkError. These update fields and post numeric message codes to a SceneHandler instead of
 * touching views themselves. When the list is scrolled to its end, the next page is requested
 * while nextPage is at most maxPage, with the loading flag keeping it to one request at a time.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilezo.core.NetworkListener;
import com.brilezo.core.StatManager;
import com.brilezo.lock.R;
import com.brilezo.lock.net.DataListener;
import com.brilezo.lock.net.ErrorCode;
import com.brilezo.lock.net.NetworkUtils;
import com.brilezo.lock.net.SceneCacheHelper;
import com.brilezo.lock.net.SceneLoader;
import com.brilezo.lock.prefs.AppPrefs;
import com.brilezo.lock.scene.RemoteScene;
import com.brilezo.lock.scene.SceneDatabase;
import com.brilezo.lock.util.Logger;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppConstants;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.DeviceUtils;
import com.telmerex.flocker.common.ThumbnailLoader;
import com.telmerex.flocker.settings.adapter.SceneAdapter;
import com.telmerex.flocker.settings.data.SceneDataHelper;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.flocker.settings.model.SceneInfo;
import com.telmerex.flocker.settings.widget.ProgressWidget;
import com.telmerex.locker.api.dtd.LabelData;

import java.util.ArrayList;
import java.util.List;

public class MoreSceneScreenActivity extends BaseActivity implements DialogInterface.OnCancelListener,
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, NetworkListener,
        DataListener {
    /**
     * True only while a next-page request started from onScrollStateChanged is outstanding;
     * stopLoadingMore clears it, and onNetworkError uses it to tell a failed load-more from a
     * failed first load.
     */
    boolean loading;

    /**
     * Written by onScroll and read by onScrollStateChanged to decide whether the end of the grid
     * has been reached.
     */
    boolean atListEnd = false;

    GridView gridView;

    private SceneAdapter adapter;
    
    private List<SceneInfo> sceneList;

    private long labelCode;

    /**
     * Built in onCreate with the thumbnail width and height from dimension resources, using the
     * application's lock manager as its image cache.
     */
    public ThumbnailLoader thumbnailLoader;

    private ProgressWidget progressWidget;

    /**
     * The last positions reported by onScroll; setupGridAndLoad resets all three to 0.
     */
    private int firstVisible = 0;

    private int visibleCount = 0;

    private int totalCount = 0;

    /**
     * Page number for the next request. It starts at 1 and advances only after a non-empty page is
     * handled without an exception in onPageReceived.
     */
    private long nextPage = 1;

    /**
     * Total page count from the last non-empty response; load-more stops once nextPage is past it.
     */
    private long maxPage = 1;

    private Handler handler = new SceneHandler(this);
    
    private int curStart = 0;
    
    private int curEnd = 0;

    RelativeLayout loadingLayout;

 	/**
 	 * Set in onCreate and cleared in onDestroy, but only when sceneList is still non-null there.
 	 */
 	public static MoreSceneScreenActivity instance;

	/**
	 * Last error passed to setErrorState; the retry button does nothing while it is ERROR_NO_DATA.
	 */
	ErrorCode errorCode;

    /**
     * Stores the error before posting message 1008, so the field already holds the new value when
     * the handler gets the message.
     */
    private void setErrorState(ErrorCode errorCode) {
		this.errorCode = errorCode;
        if (handler != null) {
            handler.sendEmptyMessage(1008);
        }
	}

	/**
	 * Reuses the existing list and adapter, so a retry keeps the items already loaded. A request
	 * is sent only when the list is empty. If network use must first be confirmed, only the dialog
	 * is shown and nothing is requested. If the device is offline, ERROR_NET_NOT_CON is reported
	 * instead.
	 */
	private void setupGridAndLoad() {
    	gridView = (GridView) findViewById(R.id.morescene_gridview);
        if(this.sceneList == null)
        	this.sceneList = new ArrayList<SceneInfo>();
        if(this.adapter == null)
        	this.adapter = new SceneAdapter(this, this.sceneList);
        gridView.setAdapter(this.adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);
        
        gridView.setVisibility(View.VISIBLE);
        firstVisible = 0;
        visibleCount = 0;
        totalCount = 0;
        
        findViewById(R.id.gridscene_notconn_layout).setVisibility(View.INVISIBLE);
        
        if (sceneList.size() == 0) {
        	if (AppUtils.isNetworkConfirmRequired() && DeviceUtils.shouldConfirmNetwork(this)) {
                DialogHelper.showNetworkConfirm(MoreSceneScreenActivity.this);
            } else {
            	if (NetworkUtils.isConnected(getApplicationContext())) {
                    try {
                        progressWidget = DialogHelper.showProgress(this, 
                               getString(R.string.process_loading),
                               getString(R.string.process_wait),
                               true);
                        // Cancelling the progress dialog reaches onCancel, which reports
                        // ERROR_USER_CANCEL.
                        progressWidget.setOnCancelListener(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
		    				// The listener was set in onCreate before this runs, so the answer
		    				// comes back to this activity; on the first load nextPage is 1.
		    				SceneLoader.getInstance().requestScenes(AppConstants.requestType, labelCode, AppConstants.pageSize, nextPage);
            	}else {
					setErrorState(ErrorCode.ERROR_NET_NOT_CON);
				}
            }
        }
    }

    /**
     * Nulls the widget after dismissing it, so the repeated calls from onNetworkError and
     * onPageReceived do nothing the second time.
     */
    private void dismissProgress() {
        if (progressWidget != null) {
            progressWidget.dismiss();
            progressWidget = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        setErrorState(ErrorCode.ERROR_USER_CANCEL);
    }

    private void stopLoadingMore() {
		loading = false;
		if (handler != null) {
			handler.sendEmptyMessage(1007);
		}
	}

    /**
     * 网络请求错误
     */
    @Override
    public final void onNetworkError() {
    	// A failure during load-more only ends the load-more state and sets no error. Otherwise
    	// the error depends on whether the device is offline or connected.
    	if(loading)
    	{
    		stopLoadingMore();
    	}else if(!NetworkUtils.isConnected(this)) {
			setErrorState(ErrorCode.ERROR_NET_NOT_CON);
    	}else {
			setErrorState(ErrorCode.ERROR_RECEIVE_EXCPTION);
		}
		dismissProgress();
    }

    @Override
    public final void onDataChanged(int start) {
        // The start argument is ignored; every change posts the same refresh code 2001.
        if (handler != null) {
            handler.sendEmptyMessage(2001);
        }
    }

    @Override
    public final void onLabelsReceived(List<LabelData> dataList) {

    }

    /**
     * 收到一页场景数据
     */
    @Override
    public final void onPageReceived(List<RemoteScene> dataList, long totalPage) {
		dismissProgress();
		// An empty or null page reports ERROR_NO_DATA and leaves nextPage unchanged, so scrolling
		// will ask for the same page again.
		if (dataList != null && dataList.size() > 0) {
			try {
						
				List<SceneInfo> list = SceneDataHelper.toSceneInfos(dataList);
				if(list != null) {
					for(SceneInfo info : list){
						// A scene missing from the local database is always refetched. A cached
						// scene is rechecked only while online: the mobile age limit (432000000)
						// is 2.5 times the Wi-Fi limit (172800000), so on mobile a scene must be
						// older before it is refetched. Offline, the cached entry is left as it
						// is.
						RemoteScene cachedScene = SceneDatabase.getInstance().findScene(info.id);
                        if (cachedScene == null) {
                        	SceneCacheHelper.refreshScene(info.id);
                        } else if (NetworkUtils.isConnected(getApplicationContext())) {
                            // 缓存过旧时重新获取
                            long miss = cachedScene.getAge();
                            if (miss > 432000000L
                                    && NetworkUtils.isMobile(getApplicationContext())) {
                                SceneCacheHelper.refreshScene(info.id);
                            } else if (miss > 172800000L
                                    && NetworkUtils.isWifi(getApplicationContext())) {
                                SceneCacheHelper.refreshScene(info.id);
                            } else {
                                SceneDataHelper.updateLocalState(info, false);
                            }
                        }
                        // Every converted scene is appended, whether or not it is being refetched.
                        sceneList.add(info);
					}
				}
				
				// If an exception is thrown earlier in the loop, these lines are skipped. The
				// items already added stay, but the page counter does not advance.
				maxPage = totalPage;
                nextPage++;
                   
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
        	setErrorState(ErrorCode.ERROR_NO_DATA);
        }
        
        if(loading)
        {
        	stopLoadingMore();
        }
        
        // Posted after every response, empty or not, so the grid is refreshed either way.
        handler.sendEmptyMessage(2001);
        
    }

    @Override
    public final void onPageEmpty(List<RemoteScene> dataList, long totalPage) {
    }

    @Override
    public final void onSyncComplete() {
    }

    @Override
    public final void onLocalScenesReceived(List<RemoteScene> dataList) {
    }

    @Override
    public void onClick(View view) {
        try {        	
        	if (view.getId() == R.id.item_mainset) {
        		startActivity(new Intent(MoreSceneScreenActivity.this,
        				SettingsActivity.class));
			}  else if (view.getId() == R.id.item_back) {
				finish();
        	} else if (view.getId() == R.id.gridscene_notcnon_regetbutton) {
				// Retry does nothing after an ERROR_NO_DATA result. Offline it shows the
				// no-network dialog. Otherwise setupGridAndLoad runs, which sends a request only
				// if the list is still empty.
				if (errorCode != ErrorCode.ERROR_NO_DATA) {
					if (!NetworkUtils
							.isConnected(getApplicationContext())) {
						DialogHelper.showNoNetwork(this);
					} else {
						setupGridAndLoad();
					}
				} 
			} 

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brilezo_morescene_screen_layout);
        instance = this;
        findViewById(R.id.item_back).setOnClickListener(this);
        findViewById(R.id.item_mainset).setOnClickListener(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.gridscene_sceneloading);
        thumbnailLoader = new ThumbnailLoader(this, (int) getResources().getDimension(R.dimen.scene_thumbnail_width),
                (int)getResources().getDimension(R.dimen.scene_thumbnail_height));
        
        thumbnailLoader.setLoadingImage(R.drawable.sceneloadingsmallcon);
        thumbnailLoader.setImageCache(((FLockerApp) getApplication()).getLockManager());

        Intent intent = getIntent(); 
        // getExtras must be non-null here. A missing "labelcode" gives 0, because Bundle.getLong
        // defaults to 0.
        String catalogname = intent.getExtras().getString("labelname");
        if (!TextUtils.isEmpty(catalogname)) {
			TextView titleName = (TextView)findViewById(R.id.morescene_title);
			titleName.setText(catalogname);
		}
        this.labelCode = intent.getExtras().getLong("labelcode");
        // Must come before setupGridAndLoad so that the first page's callbacks reach this screen.
        SceneLoader.getInstance().setListener(this);
        setupGridAndLoad();
        
        // Loads the scene database and builds the shared cache only once, while
        // SceneDataHelper.cache is still null.
        if (SceneDataHelper.cache == null) {
        	SceneDatabase.getInstance().loadScenes();
        	SceneDataHelper.initCache();
        }

		
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A closing screen lets go of the loader before the screen below resumes and takes it.
        if (isFinishing()) {
        	SceneLoader.getInstance().setListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sceneList != null) {
        	sceneList.clear();
        	sceneList = null;
        	// instance is cleared only inside this branch, so it stays set if sceneList was
        	// already null.
        	instance = null;
        }
        gridView = null;
        adapter = null;
        Logger.flush();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// Bounds and ids come from the adapter's list. The detail screen is given this.sceneList
		// through the static SceneDataHelper.sceneList.
		List<SceneInfo> sceneList = adapter.getItems();

		Intent intent;
		if (sceneList != null && sceneList != null && position < sceneList.size()) {
			intent = new Intent(MoreSceneScreenActivity.this,
					DetailSceneScreenActivity.class);
			SceneDataHelper.sceneList = this.sceneList;
			intent.putExtra("sceneId", sceneList.get(position).id);
			startActivity(intent);
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the current scene from preferences each time the screen returns, and closes
        // the prefs object right after reading.
        AppPrefs appPrefs = new AppPrefs(this);
        SceneDataHelper.currentScene = appPrefs.getCurrentScene();
        appPrefs.close();
        StatManager.getInstance().onResume(this); 
        try {
        	// Resumes the image loader owned by GridSceneScreenActivity.instance; any exception,
        	// such as that instance being null, is ignored.
        	GridSceneScreenActivity.instance.imageLoader.setPaused(false);
		} catch (Exception e) {

		}
        handler.sendEmptyMessage(2001);
    }
    
    	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		firstVisible = firstVisibleItem;
		visibleCount = visibleItemCount;
		totalCount = totalItemCount;
        // The end is reached when the last item is in view. For example, first 6 + visible 6 =
        // total 12 gives true. An empty grid never counts as the end.
        if (firstVisibleItem + visibleItemCount == totalItemCount
                && totalItemCount > 0) {
            atListEnd = true;
        } else {
            atListEnd = false;
        }

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	
        try {
        	// A fling pauses image work on the other screen's loader; any exception is swallowed.
        	GridSceneScreenActivity.instance.imageLoader.setFlinging(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		} catch (Exception e) {

		}
        
        // 滚动到底部时加载下一页
        if (atListEnd && !loading) {
            // The next page is requested only when confirmDataUsage returns false. When it returns
            // true, loading is just cleared and nothing is requested.
            if (!DialogHelper.confirmDataUsage(this, R.string.brilezo_scence_data_title,
                    true, true)) {
                if (nextPage <= maxPage) {
                    SceneLoader.getInstance().requestScenes(AppConstants.requestType, labelCode,
            				AppConstants.pageSize,
                            nextPage);
                    // Set after the request so that later scroll-state changes don't issue a
                    // duplicate; message 1006 is posted for the handler.
                    loading = true;
                    if (handler != null) {
                        handler.sendEmptyMessage(1006);
                    }
                }

            } else {
                loading = false;
            }
        }
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// 停止掉下载imge的任务
		try {
			// Pauses the other screen's image loader while this one is hidden, ignoring any
			// exception.
			GridSceneScreenActivity.instance.imageLoader.setPaused(true); 
		} catch (Exception e) {

		}
	}
    

}
