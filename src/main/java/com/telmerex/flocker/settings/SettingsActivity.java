/*
 * Main preferences screen for the lock. onCreate binds the switches and strips debug, export, app
 * box and market entries from the inflated screen. onSettingChanged reacts to stored value changes
 * (lock service start or stop, image change mode, speech channel, statistics), while
 * onPreferenceTreeClick handles taps that launch actions. onResume registers a content observer on
 * the notification app count and restarts the image switcher, and onPause undoes both. A static
 * instance field points at the latest created screen, and SettingsHandler receives messages such
 * as the one-key state.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.brilezo.lock.prefs.LockerSettings;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.brilezo.lock.prefs.SpeakChannelPrefs;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.notification.NotificationCenter;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.lib.widget.ImageSwitcherPreference;
import com.telmerex.lib.widget.MyListPreference;

public class SettingsActivity extends BasePreferenceActivity {

    public static SettingsActivity instance;

    CheckBoxPreference flockerEnabledPref, onekeyEnabledPref;

    Preference notificationAppsPref, codeSettingPref;

    private ImageSwitcherPreference imageSwitcherPreference;

    Uri notificationAppUri;

    private boolean notificationEnabled;

    private int sceneId;

    /**
     * Lets the notification app picker open by itself only on the first resume of this instance,
     * and only when no app count is stored yet.
     */
    private boolean firstRun = true;

    /**
     * Created at field initialization; sendOneKeyState posts to it with what 2.
     */
    Handler handler = new SettingsHandler(this);

    private ContentObserver notificationObserver;

    /**
     * Written by ConfigLoadRunnable: whether this app is an active device administrator.
     */
    boolean flockerEnabled;

    /**
     * The two extras mark the check as started from the settings screen inside the app.
     */
    void startOneKeyCheck() {
        Intent intent = new Intent(this, OneKeyCheckActivity.class);
        intent.putExtra("isSetting", true);
        intent.putExtra("fromApp", true);
        startActivity(intent);
    }

    /**
     * Shows the one-key lock hint under the one-key switch while it is on.
     */
    void updateOnekeySummary() {
        onekeyEnabledPref.setSummary(onekeyEnabledPref.isChecked() ? getString(R.string.onekeylock_tip) : null);
    }

    /**
     * Message.obtain takes a pooled Message; the boolean is autoboxed into obj, so the handler
     * must unbox it for what 2.
     */
    private void sendOneKeyState(boolean enabled) {
        Message message = Message.obtain();
        message.what = 2;
        message.obj = enabled;
        if (null != handler) {
            handler.sendMessage(message);
        }
    }

    private void sendCheckOneLockBroadcast() {
        sendBroadcast(new Intent("com.brilezo.lock.check_one_lock"));
    }

    @Override
    protected final int getXmlResId() {
        // The action is read and ignored; every launch inflates R.xml.settings, which is stored in
        // the inherited xmlResId as well as returned.
        getIntent().getAction();
        xmlResId = R.xml.settings;
        return xmlResId;
    }

    @Override
    protected final void onSettingChanged(SharedPreferences sharedPreferences, String key) {
        // Turning the lock off broadcasts an exit request naming this package; turning it on
        // starts CoreService directly. A missing value counts as on because the default is true.
        if ("prefs_flocker_enabled".equals(key)) {
        	if (!sharedPreferences.getBoolean("prefs_flocker_enabled", true)) {
        		Intent intent = new Intent("com.brilezo.lock.exit_lock_service");
        		intent.putExtra("pack", getPackageName());
        		intent.putExtra("exit", true);
        		sendBroadcast(intent);
        	} else {
        		CoreService.startCoreService(getApplicationContext());
        	}
            StatisticsReporter.reportSettingUsed(1); 
        } else if ("prefs_imagechange_list".equals(key)) {
        	// The summary shows the chosen entry's label. The mode is written only when it differs
        	// from the stored one, so picking the same value again shows no toast; mode 1 also
        	// stamps the current time as the change time.
        	MyListPreference preference = (MyListPreference) findPreference("prefs_imagechange_list");
            preference.setSummary(getString(R.string.current_select)
                    + preference.getEntry());
            LockerSettings settings = new LockerSettings(
                    getApplicationContext(), sceneId);
            int selectId = preference.getSelectedValue();
            if (selectId != settings.getChangeMode()) {
                settings.setChangeMode(selectId);
                if (1 == selectId) {
                    settings.setChangeTime(System.currentTimeMillis());
                }
                DialogHelper.showToastResource(this,
                        R.string.toast_preferences_changed);
            }
            // Flushed on every path, whether or not the mode changed.
            settings.flush();
        } else if ("prefs_speakchannel_list".equals(key)) {           
    		MyListPreference preference = (MyListPreference) findPreference("prefs_speakchannel_list");
    		preference.setSummary(getString(R.string.jp_locksettings_translate_channel_info) + preference.getEntry());
    		// The stored string is converted to an int code, then saved and applied for sceneId
    		// before flushing.
    		String mSelectChannel = sharedPreferences.getString("prefs_speakchannel_list", "");
            int mSelectChannelCode = PackageUtils.toInt(mSelectChannel);
            if(AppFeatures.debugLog) {
                FileLogger.error("LEN","mSceneId = " + sceneId +",mSelectChannelCode=" + mSelectChannelCode);
            }
            SpeakChannelPrefs speed = new SpeakChannelPrefs(getApplicationContext());
            speed.setChannelCode(sceneId, mSelectChannelCode);
            speed.applyChannel(sceneId);
            speed.flush();
        } else if ("prefs_vibrate_enabled".equals(key)) {
            StatisticsReporter.reportSettingUsed(15); 
        } else if ("prefs_sound_enabled".equals(key)) {
            StatisticsReporter.reportSettingUsed(14);
		}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        instance = SettingsActivity.this;
        
        notificationAppUri = FlockerPreferences.getUri(this, "prefs_notification_app_number");
        flockerEnabledPref = (CheckBoxPreference) findPreference("prefs_flocker_enabled");
        onekeyEnabledPref = (CheckBoxPreference) findPreference("prefs_onekey_enabled");
        codeSettingPref = findPreference("prefs_code_setting");
        // Only the one-key switch gets a change listener here; its handling lives in
        // PreferenceChangeListener.
        onekeyEnabledPref.setOnPreferenceChangeListener(new PreferenceChangeListener(this));
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (null != preferenceScreen) {
            // Diagnosis and debug entries stay only when pref_show_diagnosis is true in
            // default_shared_prefs, and are removed by default. Each removal is guarded because
            // findPreference returns null for keys absent from the XML.
            if (!getPrefs("default_shared_prefs").getBoolean("pref_show_diagnosis", false)) {
                Preference pref = findPreference("pref_diagnosis");
                if (null != pref) {
                    preferenceScreen.removePreference(pref);
                }
            	pref = findPreference("pref_debug_category");                
                if (null != pref) {
                    preferenceScreen.removePreference(pref);
                }               
            }

            // The export, app box and market entries are removed whatever the diagnosis flag says.
            Preference exPref = findPreference("key_pref_export_user_data");
            if (null != exPref) {
            	preferenceScreen.removePreference(exPref);
            }
            
            Preference prefsBox = findPreference("prefs_category_appbox");
            if (prefsBox != null) {
                preferenceScreen.removePreference(prefsBox);
            }
            final Preference appboxPreference = findPreference("prefs_open_appbox");
            if (null != appboxPreference) {
            	preferenceScreen.removePreference(appboxPreference);
            }
            Preference marketPreference = findPreference("prefs_category_android_market");
            if (null != marketPreference) {
            	preferenceScreen.removePreference(marketPreference);
            }
            Preference openMarketPreference = findPreference("prefs_open_android_market");
            if (null != openMarketPreference) {
            	preferenceScreen.removePreference(openMarketPreference);
            }
            // Assigned only when the screen exists; onResume writes its summary.
            notificationAppsPref = findPreference("prefs_notification_apps");
        }
    }

	@Override
    public void onPause() {
        super.onPause();

        // Unregisters under the same condition onResume used to register, so the observer is added
        // and removed in pairs.
        if (notificationEnabled && (null != notificationObserver)) {
            this.getContentResolver().unregisterContentObserver(notificationObserver);
        }

        // Stops the image switching that onResume starts.
        if (null != imageSwitcherPreference) {
            imageSwitcherPreference.stopSwitching();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen pf, Preference preference) {
        boolean ret = false;
        String key = preference.getKey();
        if (!TextUtils.isEmpty(key)) {
            if ("prefs_share_friends".equals(key)) {
                FlockerFunction.doSimpleAction(this, 2);
                StatisticsReporter.reportSettingUsed(29);
                ret = true;
            } else if ("prefs_check_version".equals(key)) {
                FlockerFunction.doSimpleAction(this, 3);
                StatisticsReporter.reportSettingUsed(31);
                ret = true;
            } else if ("prefs_good_comment".equals(key)) {
                FlockerFunction.doSimpleAction(this, 1);
                StatisticsReporter.reportSettingUsed(28);
                ret = true;
        	} else if (AppFeatures.debugLog && "key_pref_export_log".equals(key)) {
        		new LogExportTask(this).execute();
                ret = true;
            } else if (AppFeatures.debugLog && "key_pref_export_user_data".equals(key)) {
        		new DataExportTask(this).execute();
                ret = true;
            } else if ("prefs_notification_apps".equals(key)) {
                // The scene database updater runs before either branch. With notifications off,
                // the tap initializes NotificationCenter instead of opening the picker.
                final SceneDatabaseUpdater dbUpdater = new SceneDatabaseUpdater(this);
                if (dbUpdater.isExited()) {
                    dbUpdater.update();
                }
                dbUpdater.flush();
                if (notificationEnabled) {
                    startActivity(new Intent(this, NotificationAppSettingActivity.class));
                } else {
                    NotificationCenter.initialize(this);
                }
            	StatisticsReporter.reportSettingUsed(7);
                ret = true;
            } else if ("pref_home_key_settings".equals(key)) {
                StatisticsReporter.reportSettingUsed(2);
            } else if ("prefs_code_setting".equals(key)) {
                StatisticsReporter.reportSettingUsed(4);
            } else if ("prefs_suspension_sprite".equals(key)) {
                StatisticsReporter.reportSettingUsed(5);
            } else if ("pref_about_us".equals(key)) {
            	StatisticsReporter.reportSettingUsed(30);
            } else if ("prefs_suggest_feedback".equals(key)) {
                StatisticsReporter.reportSettingUsed(32);
            } else if ("prefs_normal_faq".equals(key)) {
                StatisticsReporter.reportSettingUsed(33);
            }
        }
        return ret;
    }

    @Override
    public void onResume() {
      	super.onResume();
        // Re-read on every resume so the summary and observer follow changes made elsewhere;
        // onPause relies on this same value.
        notificationEnabled = FlockerPreferences.isNotificationEnabled(this);
        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.App", "setupPrefNotification " + notificationEnabled);
        }
        if (notificationEnabled) {
        	int number = 0;
            // On the first resume with no stored count, the picker opens and the summary shows 0;
            // later resumes read the stored count, so 3 stored gives a summary built with 3.
            if (firstRun
                    && !FlockerPreferences.getInstance(this).contains(
                            "prefs_notification_app_number")) {
                firstRun = false;
                Intent intent = new Intent(this,
                        NotificationAppSettingActivity.class);
                startActivity(intent);
            } else {
                number = FlockerPreferences.getNotificationAppNumber(this);
            }

            notificationAppsPref.setSummary(getString(
                            R.string.notification_app_number_summary, number));
            // The observer is built once and reused; registering on every resume is balanced by
            // onPause's unregister.
            if (null == notificationObserver) {
                notificationObserver = new SettingsContentObserver(this, handler);
            }
        	getContentResolver().registerContentObserver(notificationAppUri, false, notificationObserver);
        } else {
            notificationAppsPref.setSummary(getString(R.string.sp_no_use));
        }
		// Runs the config load through TaskExecutor on every resume, off the UI thread.
		TaskExecutor.executeOnExecutor(new ConfigLoadRunnable(this));
        if (null != imageSwitcherPreference) {
            imageSwitcherPreference.startSwitching();
        }
    }

}
