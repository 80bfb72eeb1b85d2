/*
 * Settings for the desk sprite. A list chooses which sprite is shown, a switch starts or stops
 * FastAppService, and a summary shows how many apps are chosen. A change of sprite is broadcast
 * with the sprite id, and onResume refreshes every summary when the screen comes back.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.telmerex.flocker.R;
import com.brilezo.lock.service.FastAppService;
import com.telmerex.flocker.common.data.FastAppDao;
import com.telmerex.lib.widget.MyListPreference;

/**
 * 桌面精灵设置界面
 * 
 */
public class DeskspriteSettingActivity extends BasePreferenceActivity {

	@Override
	protected final int getXmlResId() {
		return xmlResId = R.xml.settings_app_launcher;
	}

	@Override
	protected final void onSettingChanged(SharedPreferences sharedPreferences,
			String key) {

		// The list value is parsed as an int for the spriteid extra, so every entry value must be
		// numeric or parseInt throws.
		if (key.equals("prefs_desksprite_choice_list")) {
			final MyListPreference listPreference = (MyListPreference) findPreference("prefs_desksprite_choice_list");
			final CharSequence mLauncherItem = listPreference.getEntry();
			final String mChoiceValue = listPreference.getValue();
			listPreference.setSummary(getString(R.string.current_sprite)
					+ mLauncherItem);
			Intent intent = new Intent("com.brilezo.lock.fastsprite.change");
			intent.putExtra("spriteid",
					Integer.parseInt(mChoiceValue));
			sendBroadcast(intent);
		} else if (key.equals("prefs_desksprite_enabled")) {
			// When enabled, the service is started with "open" set to the string "true"; when
			// disabled, it is stopped.
			final boolean show = sharedPreferences.getBoolean(key, false);
			if (show) {
				Intent intent = new Intent(getApplicationContext(),
						FastAppService.class);
				intent.putExtra("open", String.valueOf(show));
				startService(intent);
			} else {
				stopService(new Intent(getApplicationContext(),
						FastAppService.class));
			}
		}
	}

	/**
	 * The app count is read from FastAppDao on each resume, so changes made while away show up on
	 * return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Preference mlistpre = findPreference("prefs_select_launcherapp");
		int choicecount = FastAppDao.countFastApps(this);

		final String hint = getString(R.string.summary_selec_sprite_apps,
				choicecount);
		mlistpre.setSummary(hint);
		final MyListPreference listPreference = (MyListPreference) findPreference("prefs_desksprite_choice_list");
		final CharSequence mLauncherItem = listPreference.getEntry();
		listPreference.setSummary(getString(R.string.current_sprite)
				+ mLauncherItem);

		final MyListPreference listPreference2 = (MyListPreference) findPreference("prefs_desksprite_showtype_list");
		final CharSequence mLauncherItem2 = listPreference2.getEntry();
		listPreference2.setSummary(mLauncherItem2);
	}
}
