/*
 * Shows a list of apps read from AppDao, with an optional banner header, and sends taps on an app
 * to the download service. onCreate uses the stored data when the last sync is under a day old or
 * there is no network. Otherwise it starts InterestDataLoader, which answers through onLoaded
 * (refill the list) or onFailed (update the empty view). loadApps refills the shared apps list
 * that both item handlers index by position, and asks the handler to try again later when storage
 * is empty. The service is bound on every resume and unbound in onDestroy, and onItemClicked calls
 * it through the downloadService field.
 */
package com.telmerex.flocker.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilezo.lock.prefs.PopAppPrefs;
import com.brilezo.lock.stats.StatisticsReporter;
import com.brilezo.lock.sync.BannerManager;
import com.brilezo.lock.sync.InterestDataLoader;
import com.brilezo.lock.sync.LoadCallback;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.AdInfo;
import com.telmerex.flocker.common.data.AppDao;
import com.telmerex.flocker.common.data.AppInfo;
import com.telmerex.flocker.settings.adapter.AppItemAdapter;
import com.telmerex.flocker.settings.adapter.ItemActionListener;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.widget.EmptyStates;
import com.telmerex.lib.widget.EmptyView;
import com.telmerex.lib.widget.MyImageSwitcher;

import java.util.ArrayList;
import java.util.List;

public class PopAppScreenActivity extends BaseSettingActivity implements AbsListView.OnScrollListener, LoadCallback, ItemActionListener {

	ListView listView;

	/**
	 * Created lazily and refilled in place by loadApps. onItemClicked and onItemButtonClicked
	 * index into it by the position they receive, so those positions must follow the order of this
	 * list.
	 */
	List<AppInfo> apps;

	AppItemAdapter adapter;

	EmptyView emptyView;

	/**
	 * Set by onScroll; it holds the adapter position of the first row on screen, and any header
	 * view counts as a row.
	 */
	int firstVisibleItem;

	int lastVisibleItem;

	List<AdInfo> bannerApps;

	MyImageSwitcher imageSwitcher;

	/**
	 * Gets message 1 from loadApps when storage has no apps, 500 ms after that empty read.
	 */
	Handler handler = new PopAppHandler(this);

	DownLoadApkService downloadService;
	/**
	 * The same connection object is passed to bindService in onResume and to unbindService in
	 * onDestroy.
	 */
	public ServiceConnection serviceConnection = new PopAppServiceConnection(this);

	@Override
	protected final void initContentView() {
		super.initContentView();
		setContentView(R.layout.pop_app_screen_layout);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = (ListView) findViewById(R.id.list);
		emptyView = (EmptyView) findViewById(R.id.empty_view);
		emptyView.setOnClickListener(new PopAppScreenClickListener(this));
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.pop_app_screen);
		listView.setEmptyView(emptyView);
		PopAppPrefs prefs = new PopAppPrefs(this);
		// Zero means no sync was recorded. Because && binds tighter than ||, having no network
		// alone selects the local branch, even if no sync was ever made.
		long lastSyncTile = prefs.getLastSyncTime();
		prefs.flush();
		// Use the local data if it was synced within the last day or there is no network.
		if (0 != lastSyncTile && 1000 * 60 * 60 * 24 >= Math.abs(System.currentTimeMillis() - lastSyncTile)
				|| !AppUtils.isNetworkAvailable(this)) {
			// The banner header is built only when this list is non-empty. The null check on
			// imageSwitcher keeps the header from being added twice. One day is 86,400,000 ms, so
			// a sync 3 hours ago (10,800,000 ms) stays local.
			List<AdInfo> banners = BannerManager.getInstance().getBannerList(3);
			if (null != banners && 0 != banners.size()) {
				if (null == imageSwitcher) {
					FLockerApp application = (FLockerApp) getApplication();
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout headerLayout = (LinearLayout) inflater.inflate(R.layout.banner_item_item_header_layout,
							null);
					imageSwitcher = (MyImageSwitcher) headerLayout.findViewById(R.id.image_switcher);
					imageSwitcher.setLockManager(application.getLockManager());
					imageSwitcher.setVisibility(View.GONE);
					imageSwitcher.setOnClickListener(new ListItemClickListener(this, banners));
					imageSwitcher.setSwitchListener(new PopAppScreenScrollListener(this));
					imageSwitcher.setAnimations(R.anim.ad_fade_in, R.anim.ad_fade_out);
					listView.addHeaderView(headerLayout);
				}

				// A preview task starts each time a non-empty banner list is found.
				new LoadPreviewImagesTask(this).execute();
			}
			loadApps();
		} else {
			// The remote load and its loading state start only when checkRequirements returns
			// false. The same test guards the download actions in onItemClicked.
			if (!DialogHelper.checkRequirements(this, R.string.app_no_network_connection, false, true)) {
				updateEmptyView(EmptyStates.STATE_LOADING);

				InterestDataLoader.getInstance().load(PopAppScreenActivity.this);
			}
		}

		// The receiver listens only for this action string and is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("telmerex.broadcast.action_app.state.change");
		registerReceiver(receiver, filter);
	}

	// CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
	private static final int DELAY_TIME = 500;

	/**
	 * When storage returns apps, the list is cleared and rebuilt, the states are checked again,
	 * and the adapter refresh runs through runOnUiThread, so the calling thread does not matter.
	 * When storage is empty, the old contents stay and a retry message is scheduled.
	 */
	private void loadApps() {
		if (null == apps) {
			apps = new ArrayList<AppInfo>();
		}

		List<AppInfo> findAllApps = AppDao.getAllApps(this);
		if (findAllApps != null && findAllApps.size() > 0) {
			apps.clear();
			for (AppInfo app : findAllApps) {
				// An app left in state 2 while the service has no downloads goes back to state 0.
				if (app.getAppStatus() == 2
						&& (DownLoadApkService.downloadTasks == null || DownLoadApkService.downloadTasks.size() == 0)) {
					app.setAppStatus(0);
				}
				apps.add(app);
			}
			new AppStateCheckTask(this).execute();
			runOnUiThread(new AdapterRefreshRunnable(this));
		} else {
			// CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
			handler.sendEmptyMessageDelayed(1, DELAY_TIME);
		}
	}

	private BroadcastReceiver receiver = new AppListStateReceiver(this);

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver and unbindService throw IllegalArgumentException when nothing is
			// registered or bound, so each call is wrapped separately and one failure cannot skip
			// the other.
			unregisterReceiver(receiver);
		} catch (Throwable e) {
			// Swallow the exception as it does not matter now.
		}
		try {
			unbindService(serviceConnection);
		} catch (Throwable e) {
			// Swallow the exception as it does not matter now.
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// States are checked again only once apps have been loaded.
		if (null != apps && 0 != apps.size()) {
			new AppStateCheckTask(this).execute();
		}
		Intent intent2 = new Intent(this, DownLoadApkService.class);
		// BIND_AUTO_CREATE creates the service if it is not running, and this runs on every
		// resume.
		bindService(intent2, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		this.firstVisibleItem = firstVisibleItem;
		// One past the last visible row: if the first row is 3 and 5 rows are visible, this is 8.
		this.lastVisibleItem = this.firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public final void onLoaded() {
		loadApps();
	}

	/**
	 * Acts only while the empty view is on screen. A no-network state is shown as no data when the
	 * network is in fact down.
	 */
	protected final void updateEmptyView(int state) {
		if (null != emptyView && emptyView.isShown()) {
			if (!AppUtils.isNetworkAvailable(this) && EmptyStates.STATE_NO_NETWORK == state) {
				state = EmptyStates.STATE_NO_DATA;
			}
			emptyView.setState(state);
		}

	}

	@Override
	public final void onFailed() {
		// The failure answer goes to the main thread before it touches views.
		runOnUiThread(new NetworkStateRunnable(this));
	}

	@Override
	public final void onItemClicked(int position) {
		// Out-of-range or negative positions, or no list yet, do nothing.
		if (null == apps || position >= apps.size() || 0 > position) {
			return;
		}

		AppInfo appInfo = apps.get(position);
		try {
			if (null != appInfo) {
				// The third argument of handleAction is the action for the app's current status.
				switch (appInfo.getAppStatus()) {
				case 0:
					if (!DialogHelper.checkRequirements(this, R.string.app_no_network_connection, true, true)) {
						StatisticsReporter.reportPackageDetails(appInfo.getAppId());
						downloadService.handleAction(this, appInfo, 0, position);
					}
					break;
				case 1:
				case 2:
					downloadService.handleAction(this, appInfo, 2, position);
					break;
				case 3:
					downloadService.handleAction(this, appInfo, 4, position);
					break;
				case 4:
					if (!DialogHelper.checkRequirements(this, R.string.app_no_network_connection, true, true)) {
						downloadService.handleAction(this, appInfo, 0, position);
					}
					break;
				case 6:
					FlockerUtils.launchOrDownloadApp(this, appInfo.getAppPackage(), false);
					break;
				default:
					break;
				}

				AppDao.updateAppStatus(this, appInfo.getAppStatus(), appInfo.getAppId());

				adapter.notifyDataSetChanged();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void onItemButtonClicked(int position) {
		// The same bounds check as onItemClicked. The detail screen receives the app id and the
		// list position as extras.
		if (null == apps || position >= apps.size() || 0 > position) {
			return;
		}
		AppInfo appInfo = apps.get(position);
		Intent intent = new Intent(PopAppScreenActivity.this, DetailPopAppScreenActivity.class);
		intent.putExtra("appId", appInfo.getAppId());
		intent.putExtra("position", position);
		startActivity(intent);

	}
}
