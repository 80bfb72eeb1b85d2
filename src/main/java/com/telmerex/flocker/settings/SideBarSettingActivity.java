/*
 * Preference screen for the side bar: two enable checkboxes, summaries counting selected fast
 * functions and fast apps, and the choice of a music widget. onCreate restores the saved widget
 * id, collects installed widget providers whose package is listed in side_bar_widgets, and builds
 * widgetLabels. Unless restrictedA is set, label 0 is a default entry and provider labels are
 * shifted by one. Clicking the music preference allocates a new widget id and shows a choice
 * dialog handled by listener objects constructed with this activity. Binding uses
 * bindSelectedWidget or the system bind screen (request 16), and request 17 is also handled. A
 * bound id is stored under prefs_music_player_widget_id.
 */
package com.telmerex.flocker.settings;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.brilezo.lock.prefs.DownloadStats;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.MusicWidgetHost;
import com.telmerex.flocker.common.data.FastAppDao;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SideBarSettingActivity extends BasePreferenceActivity {

	private CheckBoxPreference sideFunctionPref;
	private CheckBoxPreference sideAppPref;
	Preference musicPlayerPref;

	/**
	 * Copied back into selectedIndex when an activity result is not OK, unless restrictedA is set.
	 */
	int fallbackIndex = -1;
	/**
	 * Index into widgetLabels, or -1 when nothing is chosen yet.
	 */
	int selectedIndex = -1;
	AppWidgetProviderInfo selectedWidget;

	/**
	 * -1 means no widget is bound or the saved one could not be loaded.
	 */
	int widgetId = -1;
	boolean showWidgetChoice;
	String[] widgetLabels;
	List<AppWidgetProviderInfo> widgetProviders;
	/**
	 * Set only when restrictedA is set and the package named in onCreate is found and used as the
	 * default selection.
	 */
	boolean yunosFound;

	/**
	 * Receives message 1 or 2 half a second after either side-bar checkbox is clicked.
	 */
	private Handler handler = new SideBarHandler(this);

	@Override
	protected int getXmlResId() {
		// Also stores the id in the inherited xmlResId field.
		return xmlResId = R.xml.preferences_sidebar;
	}

	@Override
	protected void onSettingChanged(SharedPreferences prefs, String key) {
	}

	final void showToastAndFinish() {
		DialogHelper.showToastResource(SideBarSettingActivity.this,
				R.string.choose_widget_tip_toast);
		finish();
	}

	// Binds the chosen widget provider, asking the user for permission when binding is not allowed
	static void bindSelectedWidget(SideBarSettingActivity activity) {
		// Maps a label index to a provider index. Without restrictedA, label 0 is the default
		// entry, so label 3 means provider 2 and selectedIndex must be at least 1.
		activity.selectedWidget = activity.widgetProviders
				.get(activity.selectedIndex - (AppFeatures.restrictedA ? 0 : 1));
		boolean bound;
		try {
			// Any Throwable here, for example on platforms older than API 16 where this method
			// does not exist, gets a fresh id and falls through to the explicit bind request.
			bound = AppWidgetManager.getInstance(activity)
					.bindAppWidgetIdIfAllowed(activity.widgetId, activity.selectedWidget.provider);
		} catch (Throwable e) {
			activity.widgetId = new MusicWidgetHost(activity).allocateAppWidgetId();
			bound = false;
		}
		// Type 0 marks a listed provider widget; type 1 is what the code pairs with the default
		// entry at index 0.
		FlockerUtils.setWidgetType(activity, 0);
		if (AppFeatures.debugLog) {
			FileLogger.debug("FL.App",
					"PersonalitySetting.bindAppWidgetIdIfAllowed returned: " + bound);
		}
		if (bound) {
			activity.saveWidgetId();
			activity.musicPlayerPref.setSummary(activity.widgetLabels[activity.selectedIndex]);
			if (activity.showWidgetChoice) {
				activity.showToastAndFinish();
			}
		} else {
			// Without silent permission, the system bind screen asks the user. Its result returns
			// with request code 16 to onActivityResult, which then saves the id.
			Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, activity.selectedWidget.provider);
			try {
				activity.startActivityForResult(intent, 16);
			} catch (Exception e) {
				// ignore
			}
		}
	}

	final void saveWidgetId() {
		SharedPreferences.Editor editor = getPreferenceManager()
				.getSharedPreferences().edit();
		editor.putInt("prefs_music_player_widget_id", widgetId);
		// commit writes synchronously, so the id is stored before any toast or finish that
		// follows.
		editor.commit();
	}

	private void showInstallDialog() {
		try {
			OnClickListener clickListener = new SideBarConfirmClickListener(
					this);

			DialogHelper.createButtonDialog(SideBarSettingActivity.this,
					getString(R.string.confirm_device_install_tip),
					getString(R.string.confirm), getString(R.string.cancel),
					getString(R.string.hint_install_qqmusic), null, clickListener, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts on the music player's download state. If the package is installed, the default entry is
	 * selected. State 1 shows a downloading toast. State 2 installs the downloaded package when
	 * storage is available and the file exists; otherwise the state is reset to 0 and the install
	 * prompt is shown. State 0 shows the install prompt. flush runs on every path so a reset state
	 * is persisted.
	 */
	public final void checkMusicPlayerStatus() {
		final DownloadStats stats = new DownloadStats(this);
		if (PackageUtils
				.getPackageInfo(SideBarSettingActivity.this, stats.getPackageName()) != null) {
			FlockerUtils.setWidgetType(SideBarSettingActivity.this, 1);
			selectedIndex = 0;

			musicPlayerPref.setSummary(SideBarSettingActivity.this
					.getString(R.string.choice_qqmusic_default));
		} else if (stats.getState() == 1) {
			selectedIndex = 0;
			DialogHelper.showToastResource(SideBarSettingActivity.this,
					R.string.downloading);
		} else if (stats.getState() == 2) {
			if (FlockerUtils.isStorageAvailable()) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				File file = new File(FlockerUtils.getQQUpdatePath());
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				if (!file.exists()) {
					stats.setState(0);
					showInstallDialog();
				} else {
					startActivity(intent);
				}
			} else {
				DialogHelper.showToastResource(SideBarSettingActivity.this,
						R.string.text_download_sdcard_error);
			}
		} else if (stats.getState() == 0) {
			showInstallDialog();
		}
		stats.flush();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result clears the pending widget and, outside restrictedA, restores the
		// earlier selection.
		if (resultCode == RESULT_OK) {
			if (16 == requestCode) {
				if (data != null) {
					// Keeps the allocated id when the result carries none.
					widgetId = data.getIntExtra(
							AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				}

				// selectedWidget was set by bindSelectedWidget before the bind screen opened, so
				// it matches the id just granted.
				StatisticsReporter
						.reportPackageDetails(selectedWidget.provider.getPackageName());
				saveWidgetId();

				musicPlayerPref.setSummary(widgetLabels[selectedIndex]);

				if (showWidgetChoice) {
					showToastAndFinish();
				}
			} else if (17 == requestCode) {
				if (data != null) {
					widgetId = data.getIntExtra(
							AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				}

				saveWidgetId();

				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(this);
				AppWidgetProviderInfo widgetInfo = appWidgetManager
						.getAppWidgetInfo(widgetId);
				// The widget type is 1 when the chosen provider's package equals the
				// qq_music_package_name resource, otherwise 0.
				FlockerUtils.setWidgetType(
						SideBarSettingActivity.this,
						widgetInfo.provider
								.getPackageName()
								.equals(getString(R.string.qq_music_package_name)) ? 1
								: 0);
				musicPlayerPref
						.setSummary(widgetInfo.label);
				StatisticsReporter
						.reportPackageDetails(widgetInfo.provider.getPackageName());

				if (showWidgetChoice) {
					showToastAndFinish();
				}
			}
		} else {
			selectedWidget = null;
			if (!AppFeatures.restrictedA) {
				selectedIndex = fallbackIndex;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		musicPlayerPref = findPreference("prefs_music_player");

		SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
		ComponentName componentName = null;
		widgetId = prefs.getInt("prefs_music_player_widget_id", -1);
		// If the saved id no longer resolves, getAppWidgetInfo returns null and reading its label
		// throws. The catch resets the id so the unsupported summary is shown.
		if (-1 != widgetId) {
			try {
				selectedWidget = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
				musicPlayerPref.setSummary(selectedWidget.label);
				componentName = selectedWidget.provider;
			} catch (Exception e) {
				widgetId = -1;
			}
		}
		if (-1 == widgetId) {
			musicPlayerPref.setSummary(R.string.choice_level_not_support);
		}

		// The provider list is built only on API 16 and higher; below that widgetProviders stays
		// null. onPreferenceTreeClick checks the version before reading its size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			final String[] sideBarWidgetIds = getResources().getStringArray(R.array.side_bar_widgets);
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			widgetProviders = new ArrayList<AppWidgetProviderInfo>();

			for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
				// binarySearch assumes the side_bar_widgets array is sorted; an unsorted array can
				// miss listed packages.
				if (Arrays.binarySearch(sideBarWidgetIds, info.provider.getPackageName()) >= 0) {
					widgetProviders.add(info);
				}
			}

			int offsetIndex = 0;
			if (AppFeatures.restrictedA) {
				widgetLabels = new String[widgetProviders.size()];
			} else {

				// When this package is installed, its provider is dropped so it appears only as
				// the default entry. The loop breaks right after remove, so the iterator is not
				// advanced again.
				if (!AppFeatures.restrictedA && PackageUtils.checkPackage(
						SideBarSettingActivity.this, "com.tencent.qqmusic")) {
					Iterator<AppWidgetProviderInfo> iterator = widgetProviders.iterator();
					while (iterator.hasNext()) {
						AppWidgetProviderInfo appInfo = iterator.next();
						if ("com.tencent.qqmusic".equals(appInfo.provider
								.getPackageName())) {
							widgetProviders.remove(appInfo);
							break;
						}
					}
				}

				// One extra slot for the default entry, so 3 providers give 4 labels.
				widgetLabels = new String[widgetProviders.size() + 1];

				widgetLabels[0] = getString(R.string.choice_qqmusic_default);
				offsetIndex = 1;
			}

			int i = 0;
			for (AppWidgetProviderInfo widget : widgetProviders) {
				widgetLabels[i + offsetIndex] = widget.label;
				// The first provider matching the restored component becomes the selection, at its
				// shifted label index.
				if (-1 == selectedIndex && widget.provider.equals(componentName)) {
					selectedIndex = i + offsetIndex;
				}
				i++;
			}

			// With no saved match, restrictedA selects the named package's provider if present,
			// and otherwise the default entry 0 is selected.
			if (selectedIndex == -1) {
				if (AppFeatures.restrictedA) {
					final int count = widgetProviders.size();
					for (i = 0; i < count; i++) {
						if ("fm.xiami.yunos"
								.equals(widgetProviders.get(i).provider
										.getPackageName())) {
							selectedIndex = i;
							yunosFound = true;
							break;
						}
					}
				} else {
					selectedIndex = 0;
				}
			}
		}

		showWidgetChoice = getIntent().getBooleanExtra(
				"extra_show_widgets_choice_dialog", false);
		// Opens the chooser at once. After a successful bind, showToastAndFinish then closes the
		// screen.
		if (showWidgetChoice) {
			onPreferenceTreeClick(getPreferenceScreen(), musicPlayerPref);
		}

		sideFunctionPref = (CheckBoxPreference) findPreference("prefs_sidefunction_enabled");
		sideAppPref = (CheckBoxPreference) findPreference("prefs_sideapp_enabled");

		sideFunctionPref.setChecked(FlockerPreferences.isSideFunctionEnabled());
		sideAppPref.setChecked(FlockerPreferences.isSideAppEnabled());
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Null or key-less preferences are not passed to super and return false.
		String keyString = preference == null ? null : preference.getKey();
		boolean handled = false;
		if (!TextUtils.isEmpty(keyString)) {
			if ("prefs_music_player".equals(keyString)) {
				MusicWidgetHost host = new MusicWidgetHost(
						SideBarSettingActivity.this);
				// Each click allocates a new widget id, so an earlier allocation is not reused.
				widgetId = host.allocateAppWidgetId();
				int widgetType;
				if (AppFeatures.restrictedA) {
					widgetType = 0;
				} else {
					widgetType = FlockerUtils
							.getWidgetType(FLockerApp.appContext);
				}
				// -1 means no type has been stored; it is set to 1 and the default entry is
				// selected.
				if (widgetType == -1) {
					FlockerUtils.setWidgetType(
							FLockerApp.appContext, 1);
					selectedIndex = 0;
					widgetType = 1;
				}
				// Lists the collected providers when there are any. Otherwise it falls back to a
				// two-item default-or-other dialog, preselecting item 0 for type 1 and item 1 for
				// any other type.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
						&& widgetProviders.size() > 0) {
					OnClickListener clickListener = new SideBarChoiceClickListener(
							this);
					DialogHelper.createListDialog(
							SideBarSettingActivity.this,
							getString(R.string.choose_widgets_title),
							widgetLabels, null, selectedIndex, clickListener)
							.setOnDismissListener(new SideBarDismissListener(
									this));
				} else {
					String[] list = new String[2];
					list[0] = getString(R.string.choice_qqmusic_default);
					list[1] = getString(R.string.choice_qqmusic_other);

					OnClickListener clickListener = new WidgetPickClickListener(
							SideBarSettingActivity.this);

					DialogHelper.createListDialog(
							SideBarSettingActivity.this,
							getString(R.string.choose_widgets_title), list,
							null,
							widgetType == 1 ? 0
									: 1, clickListener);
				}
				StatisticsReporter.reportSettingUsed(10);
			} else if ("prefs_function_select"
					.equals(keyString)) {
				StatisticsReporter.reportSettingUsed(9);
			} else if ("prefs_sideapp_enabled".equals(keyString)) {
				if (null != handler) {
					// The delay gives the checkbox click half a second before message 2 is
					// handled.
					handler.sendEmptyMessageDelayed(2, 500);
				}
			} else if ("prefs_sidefunction_enabled"
					.equals(keyString)) {
				if (null != handler) {
					handler.sendEmptyMessageDelayed(1, 500);
				}
			}

			handled = super.onPreferenceTreeClick(preferenceScreen, preference);
		}

		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
		Preference sideFunction = findPreference("prefs_function_select");
		// The count is the number of comma-separated entries, so "a,b,c" gives 3; an empty value
		// gives 0.
		String functions = sideFunction
				.getSharedPreferences()
				.getString(
						"prefs_function_select",
						AppFeatures.defaultFunctions);
		int fastFunctionsCount = 0;
		if (!TextUtils.isEmpty(functions)) {
			final String[] functionArray = functions.split(",");
			if (null != functionArray) {
				fastFunctionsCount = functionArray.length;
			}
		}
		sideFunction.setSummary(getString(
				R.string.hint_fast_function_selected, fastFunctionsCount));

		Preference sideApp = findPreference("prefs_select_launcherapp");
		int fastAppsCount = FastAppDao
				.countFastApps(SideBarSettingActivity.this);
		sideApp.setSummary(getString(R.string.hint_fast_function_selected, fastAppsCount));

		// Type 1 means the default entry is in use, so its summary and index 0 are restored on
		// every resume.
		if (FlockerUtils.getWidgetType(FLockerApp.appContext) == 1) {
			findPreference("prefs_music_player")
					.setSummary(getString(R.string.choice_qqmusic_default));

			selectedIndex = 0;
		}
	}
}
