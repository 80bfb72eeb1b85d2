/*
 * Preference screen for personal settings. It covers SMS reading, the delayed-lock summary, the
 * count of selected functions and the choice of music player. onCreate resolves the saved
 * music-player widget id to a provider. From Jelly Bean on, it also lists installed widget
 * providers whose package is in config_music_players, behind a fixed recommended entry at index 0.
 * Tapping the music-player preference allocates a fresh widget id and opens a choice dialog whose
 * listener classes drive the rest. The outcome comes back through onActivityResult with request
 * code 16 or 17, which save the widget id and update the summary. checkQQMusic handles the
 * recommended player when it is not installed, using a saved install status.
 */
package com.telmerex.flocker.settings;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.brilezo.lock.R;
import com.brilezo.lock.config.LockConstants;
import com.brilezo.lock.manager.SettingsManager;
import com.brilezo.lock.prefs.MusicPlayerInfo;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.WidgetIdAllocator;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.flocker.settings.widget.MyListPreference;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PersonalitySettingActivity extends BasePreferenceActivity {
	private AudioManager audioManager;

	/**
	 * Built only on Jelly Bean and later, so it stays null on older systems.
	 */
	List<AppWidgetProviderInfo> musicWidgets;

	AppWidgetProviderInfo currentWidgetInfo;

	Preference musicPlayerPref;

	String[] musicPlayerNames;

	/**
	 * Index into musicPlayerNames, where 0 is the recommended entry; -1 means nothing is chosen.
	 */
	int selectedIndex = -1;

	/**
	 * Comes from an intent extra. When true, the choice dialog opens as soon as the screen is
	 * created, and the screen finishes after a successful pick.
	 */
	boolean showWidgetsChoice;

	/**
	 * Music-player widget id; -1 means none has been saved.
	 */
	int widgetId = -1;

	private MyListPreference delayedLockPref;

	@Override
	protected final int getPreferencesResId() {
		// Also stores the id in the inherited preferencesResId field as it returns it.
		return preferencesResId = R.xml.preference_personality_setting;
	}

	@Override
	protected final void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("prefs_showreadsms_enabled".equals(key)) {
			SettingsManager.getInstance().updateSmsReading();
		} else if ("pref_delayed_lock".equals(key)) {
			delayedLockPref.setSummary(MessageFormat.format(
					getString(R.string.pref_delayed_lock_summary),
					delayedLockPref.getIntValue()));
		}
	}

	public final void checkQQMusic() {

		MusicPlayerInfo info = new MusicPlayerInfo(LockConstants.musicPlayerConfig);
		// A null PackageInfo means the player's package is not installed; its status then decides
		// whether to wait, install the downloaded package or offer the install dialog.
		PackageInfo packageInfo = PackageUtils.getPackageInfo(this, info.getPackageName());
		if (packageInfo == null) {
			// 状态 1：正在安装，2：安装包已下载，0：初始状态
			if (info.getStatus() == 1) {
				selectedIndex = 0;
				DialogHelper.showToastResource(this, R.string.loading);
			} else if (info.getStatus() == 2) {
				if (PackageUtils.isSdCardMounted()) {
					Intent intent2 = new Intent();
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent2.setAction(Intent.ACTION_VIEW);
					// If the downloaded package file is gone, the status is reset to 0 and the
					// not-installed dialog is shown instead of the installer.
					File file = new File(PackageUtils.getApkPath());
					intent2.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					if (!file.exists()) {
						info.setStatus(0);
						showNotInstalledDialog();
					} else {
						startActivity(intent2);
					}
				} else {
					DialogHelper.showToastResource(this, R.string.sdnotfind);
				}
			} else if (info.getStatus() == 0) {
				showNotInstalledDialog();
			}
		} else {
			try {
				// The parsed value is discarded; a bad version string only prints a stack trace.
				Integer.parseInt(info.getVersion());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			AppUtils.setMusicChoice(this, 1);
		}
		// Always saved, so a status reset to 0 above is persisted.
		info.save();
	}

	final void finishWithPrompt() {
		DialogHelper.showToastResource(PersonalitySettingActivity.this,
				R.string.prompt_widget_choice);
		finish();
	}

	final void saveWidgetId() {
		// commit music player widget id
		SharedPreferences settings = getPreferenceManager()
				.getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("prefs_music_player_widget_id", widgetId);
		// commit writes synchronously, so the id is stored before the summary or screen changes
		// that follow.
		editor.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Code 16 needs currentWidgetInfo and selectedIndex to have been set before the
			// activity was started. The widget id from the result is used when present; otherwise
			// the one allocated on tap is kept.
			if (16 == requestCode) {
				if (data != null) {
					widgetId = data.getIntExtra(
							AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				}
				SettingsManager.getInstance().setMusicPlayerPackage(
						currentWidgetInfo.provider.getPackageName());
				saveWidgetId();
				musicPlayerPref.setSummary(musicPlayerNames[selectedIndex]);
				if (showWidgetsChoice) {
					finishWithPrompt();
				}
			} else if (17 == requestCode) {
				if (data != null) {
					widgetId = data.getIntExtra(
							AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				}
				// commit music player widget id
				saveWidgetId();
				// The choice is stored as 1 only when the chosen provider's package equals
				// qqpagename, and as 0 otherwise.
				AppWidgetProviderInfo info = AppWidgetManager.getInstance(this)
						.getAppWidgetInfo(widgetId);
				AppUtils.setMusicChoice(this,
						info.provider.getPackageName().equals(getString(R.string.qqpagename)) ? 1
								: 0);
				musicPlayerPref.setSummary(info.label);
				SettingsManager.getInstance().setMusicPlayerPackage(info.provider.getPackageName());
				if (showWidgetsChoice) {
					finishWithPrompt();
				}
			}
		} else {
			// Any non-OK result drops the pending selection.
			currentWidgetInfo = null;
			selectedIndex = -1;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		delayedLockPref = (MyListPreference) findPreference("pref_delayed_lock");
		musicPlayerPref = findPreference("prefs_music_player");
		

		ComponentName currProvider = null;

		SharedPreferences settings = getPreferenceManager()
				.getSharedPreferences();
		// A saved id whose widget info can't be read falls into the catch and shows the default
		// summary.
		widgetId = settings.getInt("prefs_music_player_widget_id", -1);
		if ((-1 != widgetId)) {
			try {
				currentWidgetInfo = AppWidgetManager.getInstance(this)
						.getAppWidgetInfo(widgetId);
				musicPlayerPref.setSummary(currentWidgetInfo.label);
				currProvider = currentWidgetInfo.provider;
			} catch (Exception e) {
				musicPlayerPref.setSummary(R.string.summary_pref_music_player);
			}
		} else {
			musicPlayerPref.setSummary(R.string.summary_pref_music_player);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			String[] audioPkgNames = getResources().getStringArray(
					R.array.config_music_players);
			// musicWidgets will contain all the musicplayer widgets
			musicWidgets = new ArrayList<AppWidgetProviderInfo>();
			for (AppWidgetProviderInfo item : AppWidgetManager
					.getInstance(this).getInstalledProviders()) {
				// binarySearch requires config_music_players to be sorted ascending; otherwise
				// matches can be missed.
				if (Arrays.binarySearch(audioPkgNames,
						item.provider.getPackageName()) >= 0) {
					musicWidgets.add(item);
				}
			}
			// One slot more than the widgets found. For example, with 2 widgets the length is 3:
			// index 0 is the recommended entry and the widgets are at 1 and 2. If the saved
			// provider is the second widget, selectedIndex becomes 2.
			musicPlayerNames = new String[musicWidgets.size() + 1];
			// first option is QQMusic
			musicPlayerNames[0] = getString(R.string.QQmusic_recommand);
			int i = 0;
			for (AppWidgetProviderInfo item : musicWidgets) {
				musicPlayerNames[i + 1] = item.label;
				if (-1 == selectedIndex && item.provider.equals(currProvider))
					selectedIndex = i + 1;
				i++;
			}

			// With no matching saved provider, the recommended entry is preselected.
			if (selectedIndex == -1)
				selectedIndex = 0;
		}
		showWidgetsChoice = getIntent().getBooleanExtra(
				"extra_show_widgets_choice_dialog", false);
		// Opens the dialog directly, as if the user had tapped the music-player preference.
		if (showWidgetsChoice)
			onPreferenceTreeClick(getPreferenceScreen(), musicPlayerPref);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		// 24 and 25 are the volume up and down keys. They change STREAM_MUSIC (3) by one step with
		// FLAG_SHOW_UI and FLAG_PLAY_SOUND (1|4 = 5).
		if (keyCode == 24) {
			audioManager.adjustStreamVolume(3, 1, 5);
			return true;
		}
		if (keyCode == 25) {
			audioManager.adjustStreamVolume(3, -1, 5);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		boolean handled = false;
		final String key = preference == null ? null : preference.getKey();
		if (!TextUtils.isEmpty(key)) {
			if ("prefs_music_player".equals(key)) {
				// A new widget id is allocated on every tap, replacing the field's previous value.
				widgetId = new WidgetIdAllocator(PersonalitySettingActivity.this)
						.allocateAppWidgetId();
				int selectMusicChoice = AppUtils.getMusicChoice(FLockerApp.appContext);
				// With no stored choice (-1), the recommended player becomes the choice and index
				// 0 is preselected.
				if (selectMusicChoice == -1) {
					AppUtils.setMusicChoice(
							FLockerApp.appContext,
							1);
					selectedIndex = 0;
					selectMusicChoice = 1;
				}
				// The widget list is used only when at least one player widget was found.
				// Otherwise a two-item list appears with item 0 preselected when the stored choice
				// is 1. The SDK check comes first, so musicWidgets is never read while null.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
						&& musicWidgets.size() > 0) {
					DialogHelper
							.showChoiceDialog(PersonalitySettingActivity.this,
									getString(R.string.title_pref_music_player),
									musicPlayerNames,
									null, 
									selectedIndex,
									new WidgetChoiceListener(PersonalitySettingActivity.this));
				} else {
					String[] musicChoice = {
							getString(R.string.QQmusic_recommand),
							getString(R.string.QQmusic_other) };
					DialogHelper
							.showChoiceDialog(PersonalitySettingActivity.this,
									getString(R.string.title_pref_music_player),
									musicChoice,
									null, 
									selectMusicChoice == 1 ? 0 : 1,
									new DefaultChoiceListener(PersonalitySettingActivity.this));
				}
			}
			// super is called for any non-empty key, not only the music-player one.
			handled = super
					.onPreferenceTreeClick(preferenceScreen, preference);
		}
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();

		int functionNum = 0;
		Preference functionSet = findPreference("prefs_function_select");
		SharedPreferences sp = functionSet.getSharedPreferences();
		String string = sp.getString(
				"prefs_function_select",
				"5,6,10,2,1,7,11,4,3");
		// An empty value counts as 0.
		if (!TextUtils.isEmpty(string)
				&& (string != null)) {
			// Counts comma-separated entries; the default value has 9 entries, giving 9.
			String[] strings = string.split(",");
			if (strings != null) {
				functionNum = strings.length;
			}
		}
		// replace changes every "0" character in the template to the count, not only the first
		// one.
		functionSet.setSummary(getString(R.string.personsetting_tishi_functionchoice)
				.replace("0", String.valueOf(functionNum)));

		// update the music player summary
		if (AppUtils.getMusicChoice(FLockerApp.appContext) == 1) {
			findPreference("prefs_music_player")
					.setSummary(getString(R.string.QQmusic_recommand));
		}

		// modify delayed lock summary
		delayedLockPref.setSummary(MessageFormat.format(
				getString(R.string.pref_delayed_lock_summary),
				delayedLockPref.getIntValue()));
	}

	private void showNotInstalledDialog() {
		// Any exception thrown while showing the dialog is printed and ignored.
		try {
			DialogHelper.showConfirmDialog(this,getString(R.string.setting_dialog_tishi),
					getString(R.string.QQmusic_uninstall),
					getString(R.string.setting_dialog_confirm),
					getString(R.string.setting_dialog_cancel),null, new UninstallListener(this), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
