/*
 * Lists installed non-system apps that request DISABLE_KEYGUARD and whose label contains one of
 * the keywords, and opens the system uninstall screen for a tapped one. onResume starts
 * LoadRemovedAppsTask only while scanTask is null, and onScanCancelled clears it so that a later
 * resume can scan again. The apps list passed to IconTextAdapter holds ItemInfo entries whose name
 * is the app label and whose label is the package name, which onItemClick uses to build the
 * uninstall URI. onDestroy clears and drops that list.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.adapter.IconTextAdapter;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.flocker.settings.model.ItemInfo;
import com.telmerex.lib.log.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class RemoveAppSettingActivity extends BaseSettingActivity implements AdapterView.OnItemClickListener {

    /**
     * 卸载关键词.
     */
    public static final String[] keywords = {"锁", "关屏"};

	private ListView listView;

	TextView emptyText;

	List<ItemInfo> apps;

	IconTextAdapter adapter;

	/**
	 * 卸载应用扫描任务.
	 */
	LoadRemovedAppsTask scanTask;

	/**
	 * Drops the cancelled scan, so a later resume may start a new one.
	 */
	static void onScanCancelled(RemoveAppSettingActivity activity) {
		activity.scanTask = null;
	}

	/**
	 * Finds installed non-system applications that request DISABLE_KEYGUARD and whose label
	 * contains one of the given keywords.
	 * 
	 * @return The matching applications.
	 */
	public final List<ItemInfo> findLockApps(String[] keywords) {

		// Matching packages are collected in install-list order. Any NameNotFoundException or
		// NullPointerException stops the scan and returns the apps found before it.
		List<ItemInfo> lockApps = new ArrayList<ItemInfo>();
		PackageManager packageManager = this.getPackageManager();

		// A label containing this resource string is never listed, whatever keyword it contains.
		final String excluded = getString(R.string.app_keyguard_in_package);

		try {
			for (PackageInfo pinfo : packageManager.getInstalledPackages(0)) {
				// 如果是系统应用，不检查
				if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
					// getInstalledPackages(0) does not fill in permissions, so each package is
					// fetched again with GET_PERMISSIONS.
					PackageInfo requestedinfo = packageManager.getPackageInfo(
							pinfo.packageName, PackageManager.GET_PERMISSIONS);
					boolean requestkeyguard = false;
					String[] requestedpermissions = requestedinfo.requestedPermissions;
					if (null != requestedpermissions) {
						for (String permission : requestedinfo.requestedPermissions) {
							// Matched with contains, so any requested permission string that
							// includes this name counts.
							if (permission.contains("android.permission.DISABLE_KEYGUARD")) {
								requestkeyguard = true;
								break;
							}
						}
					}

					if (requestkeyguard) {
						String label = PackageUtils.getAppLabel(this, pinfo);
						if (!TextUtils.isEmpty(label)) {
							for (String keyword : keywords) {
								if (!label.contains(excluded) && label.contains(keyword)) {
									// 加入列表
									ItemInfo info = new ItemInfo();
									info.setName(label);
									info.setLabel(pinfo.packageName);
									info.setIcon(PackageUtils.getAppIcon(this, pinfo.packageName, null));
									lockApps.add(info);
									// Stops after the first matching keyword, so a package whose
									// label holds both keywords is added once.
									break;
								}
							}
						}
					}
				}
			}
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {
		}
		return lockApps;
	}

	@Override
	public final void initContentView() {
		super.initContentView();
		setContentView(R.layout.remove_app_setting_layout);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		apps = new ArrayList<ItemInfo>();
		listView = (ListView) findViewById(R.id.applist);
		// The adapter gets the same list instance, so the scan task fills the list the adapter
		// shows.
		adapter = new IconTextAdapter(this, apps);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		emptyText = (TextView) findViewById(R.id.empty);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.remove_lock_app);

		ImageView returnImage = (ImageView) findViewById(R.id.back);
		if (null != returnImage) {
			returnImage.setOnClickListener(new FinishClickListener(this));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != apps) {
			apps.clear();
			apps = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The label field holds the package name. A package: URI with ACTION_DELETE asks the
		// system to uninstall that package, and if starting it throws, a toast is shown instead.
		String pkgName = apps.get(position).getLabel();
		try {
			Uri uri = Uri.parse("package:" + pkgName);
			Intent intent = new Intent(Intent.ACTION_DELETE, uri);
			startActivity(intent);
		} catch (Exception e) {
			DialogHelper.showToastResource(RemoveAppSettingActivity.this, R.string.failed_to_uninstall_app);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-null scanTask means a scan was already started, so returning to the screen does
		// not start a second one.
		if (null == scanTask) {
			scanTask = new LoadRemovedAppsTask(this);
			scanTask.execute();
		}
	}
}
