/*
 * Builds the settings screen for one scene, chosen by the "sceneId" extra, by reading that scene's
 * database row once in onCreate and removing each preference that does not apply to it, together
 * with its "_blank" spacer entry. Row columns decide what remains: update state, scene type,
 * channel support, saved channel and name. Changes to the image-change and channel lists arrive in
 * onSettingChanged, which writes them to LockerSettings or the scene database. Clicks on action
 * items are handled in onPreferenceTreeClick, which opens dialogs, resets guide flags or opens the
 * recommended app link. Fields filled in onCreate (sceneId, diyCode, sceneName, appData) are read
 * by these later handlers.
 */
package com.telmerex.flocker.settings;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.TextView;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.LockerSettings;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.telmerex.lib.app.CustomEditDialog;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.widget.MyCheckboxPreference;
import com.telmerex.lib.widget.MyListPreference;
import com.telmerex.lib.widget.MyPreference;
import com.telmerex.locker.api.dtd.scene.SceneEmbedAppData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneSettingActivity extends BasePreferenceActivity {
    /**
     * Read from row column 8 in onCreate; the values 2, 3 and 5 select which preferences are kept.
     */
    private int sceneType;

    int sceneId;

    private MyListPreference speakChannelPref, imageChangePref;

    private MyPreference resetGuidePref, resetCodePref;
    private MyPreference openDiyPref;

    String diyCode;

    private SceneEmbedAppData appData;

    TextView titleView;

    String sceneName;

	String shareCode;
	
	private MyPreference updatePref;
	private MyPreference renameDiyPref, copyDiyPref;
	private MyPreference recommendAppPref;
	
	private boolean showAppRed = false;
	private MyCheckboxPreference showLinePref;

    @Override
    protected final int getXmlResId() {
        // Also stores the id in the inherited xmlResId field before returning it.
        xmlResId = R.xml.scene_settings;
        return xmlResId;
    }

    @Override
    protected final void onSettingChanged(SharedPreferences prefs, String key) {
        if ("prefs_imagechange_list".equals(key)) {
            if (imageChangePref != null) {
                imageChangePref.setSummary(getString(R.string.prefs_imagechange_list_desc) + imageChangePref.getEntry());
                LockerSettings settings = new LockerSettings(getApplicationContext(), sceneId);
                // The selected index is the stored mode itself, so list order must match the mode
                // numbers LockerSettings uses.
                int value = imageChangePref.getSelectedIndex();
                if (value != settings.getImageChangeMode()) {
                    settings.setImageChangeMode(value);
                    // Index 1 also stamps the switch time; for example, moving from 0 to 1 stores
                    // mode 1 plus System.currentTimeMillis().
                    if (value == 1) {
                        settings.setImageChangeTime(System.currentTimeMillis());
                    }
                    DialogHelper.showToastResource(this, R.string.scene_setting_changed);
                }
                // Reached whether or not the mode changed.
                settings.flush();
            }
        } else if ("prefs_speakchannel_list".equals(key)) {
            if (speakChannelPref != null) {
                speakChannelPref.setSummary(getString(R.string.prefs_speakchannel_list_desc) + speakChannelPref.getEntry());
                
                // Reads the stored string value from the shared preferences, not from the widget;
                // PackageUtils.parseChannelCode turns it into the int code written to the scene
                // row.
                final String prefValue = prefs.getString("prefs_speakchannel_list", "");
                final int mSelectChannelCode = PackageUtils.parseChannelCode(prefValue);
                if (AppFeatures.debugLog) {
                    FileLogger.error("SceneSetting", "mSceneId = " + sceneId + ",mSelectChannelCode=" + mSelectChannelCode);
                }

                SceneDatabase.setSceneChannel(this, sceneId, mSelectChannelCode);
                // Per-scene flag, keyed by the scene id, recording that a channel was saved from
                // this screen.
                FlockerPreferences.getInstance(SceneSettingActivity.this).edit()
                        .putBoolean("pref_save_scene_channel_" + sceneId, true).commit();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras may be absent; sceneId then stays 0 and the check below closes the screen.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            sceneId = bundle.getInt("sceneId");
            diyCode = bundle.getString("diyCode");
            shareCode = bundle.getString("shareCode");
            appData = (SceneEmbedAppData) getIntent().getSerializableExtra("app");
            showAppRed = bundle.getBoolean("showAppRed");
        }

        // Any id of 0 or less closes the screen before any preference is looked up.
        if (sceneId <= 0) {
            finish();
            return;
        } else {
            // Later removePreference and setter calls use these references, so each key must exist
            // in R.xml.scene_settings.
            speakChannelPref = (MyListPreference) findPreference("prefs_speakchannel_list");
            imageChangePref = (MyListPreference) findPreference("prefs_imagechange_list");
            resetGuidePref = (MyPreference) findPreference("pref_reset_scene_guide");
            resetCodePref = (MyPreference) findPreference("pref_reset_scene_code");
            showLinePref = (MyCheckboxPreference) findPreference("pref_show_scene_line");
            openDiyPref = (MyPreference) findPreference("pref_open_scene_diy");
            updatePref = (MyPreference) findPreference("pref_update_scene");
            renameDiyPref = (MyPreference) findPreference("pref_rename_diy_scene");
            copyDiyPref = (MyPreference) findPreference("pref_copy_diy_scene");
            recommendAppPref = (MyPreference) findPreference("pref_recommend_app_name");
            
            titleView = (TextView) findViewById(R.id.tv_title);
        }

        // The finally block closes the cursor on every path, including the early return below.
        Cursor cursor = null;
        try {
            cursor = SceneDatabase.querySceneById(this, sceneId);
            
            if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
                finish();
                return;
    
            } else {
                cursor.moveToFirst();
                PreferenceScreen screen = getPreferenceScreen();
				// Columns are read by position from the row returned by querySceneById. The update
				// item stays only when update is 2 and the read flag is not 1; update 2 with read
				// 1 removes it.
				int update = cursor.getInt(24);
				int sceneUpIsRead = cursor.getInt(29);
				boolean mSceneUpIsRead = sceneUpIsRead == 1;
                if (update == 2 && !mSceneUpIsRead) {
					updatePref.markUnread();
				} else {
					screen.removePreference(findPreference("pref_update_scene_blank"));
					screen.removePreference(updatePref);
				}
    
                sceneType = cursor.getInt(8);

                boolean support_channel = cursor.getInt(18) == 1;

                // The recommended app item stays only when an "app" extra was passed.
                if (null != appData) {
                	String menuItem = appData.getMenuItem();
                	
                	if (showAppRed) {
                		recommendAppPref.markUnread();
                	}
                	
                	if (!TextUtils.isEmpty(menuItem)) {
                		// Menu item format: title|||summary
                		String[] split = menuItem.split("\\|\\|\\|");
                		
                		if (split != null && split.length > 1) {
                			recommendAppPref.setTitle(split[0]);
                			recommendAppPref.setSummary(split[1]);	
                		} else {
                			recommendAppPref.setTitle(menuItem);
                		}
                	}
                	
                	if (showAppRed) {
					recommendAppPref.markUnread();
				}
                } else {
                    screen.removePreference(findPreference("pref_recommend_app_name_blank"));
                    screen.removePreference(recommendAppPref);
                }

                // The channel list is shown only when column 18 is 1 and the scene type is not 5.
                if (support_channel && sceneType != 5) {
                    int iSavedChannel = cursor.getInt(11); // 主题对应的频道代码

                    // A null result falls back to an empty list, so the local option still
                    // appears.
                    List<Map<String, String>> channelItems = SceneLoader.loadSceneChannels(this, false);
                    if (channelItems == null) {
                        channelItems = new ArrayList<Map<String, String>>();
                    }
                    // 插入 本地频道选项
                    Map<String, String> local = new HashMap<String, String>();
                    local.put("name", getString(R.string.source_local));
                    local.put("code", "0");
                    // Local goes in at index 0 with code "0", which makes index 0 the fallback
                    // selection below.
                    channelItems.add(0, local);

                    // Type 2 scenes get an extra option with code "100" at the end.
                    if (2 == sceneType) {
                        // 插入 自定义频道选项
                        Map<String, String> diyChannel = new HashMap<String, String>();
                        diyChannel.put("name", getString(R.string.source_diy));
                        diyChannel.put("code", "100");
                        channelItems.add(diyChannel);
                    }
                    int channelCount = channelItems.size();

                    String[] mArrayName = new String[channelCount];
                    String[] mArrayCode = new String[channelCount];

                    for (int i = 0; i < channelItems.size(); i++) {
                        mArrayCode[i] = channelItems.get(i).get("code");
                        mArrayName[i] = channelItems.get(i).get("name");
                    }

                    int idx = 0;
                    boolean is_channel_existed=false;
                    // Finds the saved code, treating codes 1 and 2 as matching each other; the
                    // first match in list order wins. With codes ["0","1","2"] and a saved 2,
                    // index 1 matches "1" first, so idx is 1.
                    for (; idx < mArrayCode.length; idx++) {
                        // TODO 添加新 源时，在此方法添加比较规则
                        if ((iSavedChannel == 2 && mArrayCode[idx].equals("1"))
                        		|| (iSavedChannel == 1 && mArrayCode[idx].equals("2"))
                                || mArrayCode[idx].equals(String.valueOf(iSavedChannel))) {
                        	is_channel_existed = true;
                            break;
                        }
                    }

                    // 在频道列表中找不到
                    if (!is_channel_existed) {
                        // An unknown saved code selects index 0; the row is rewritten to 0 only
                        // when the list holds more than the local entry. For example, a saved 7
                        // with codes ["0","1"] stores 0 and selects local.
                        if (mArrayCode.length != 1) {
                            // 保存为0 (默认为本地)，否则不需要重新保存
                            SceneDatabase.setSceneChannel(this, sceneId, 0);
                        }
                        idx = 0;
                    }

                    // 初始化源列表
                    MyListPreference prefSpeakChannel = (MyListPreference) findPreference("prefs_speakchannel_list");
                    prefSpeakChannel.setEntries(mArrayName);
                    prefSpeakChannel.setEntryValues(mArrayCode);
                    prefSpeakChannel.setValueIndex(idx);
                    prefSpeakChannel.setSummary(getString(R.string.prefs_speakchannel_list_desc) + prefSpeakChannel.getEntry());
                } else {
                    screen.removePreference(findPreference("prefs_speakchannel_list_blank"));
                    screen.removePreference(speakChannelPref);
                }

                // Only type 2 keeps the image-change list; the stored mode is used directly as the
                // list index.
                if (2 == sceneType) {
                    LockerSettings settings = new LockerSettings(getApplicationContext(), sceneId);
                    int value = settings.getImageChangeMode();
                    settings.flush();
                    imageChangePref.setValueIndex(value);
                    imageChangePref.setSummary(getString(R.string.prefs_imagechange_list_desc) + imageChangePref.getEntry());
                } else {
                    screen.removePreference(findPreference("prefs_imagechange_list_blank"));
                    screen.removePreference(imageChangePref);
                }

                // Is gd layout
                boolean isGD = false;
                // For scene id 1 the guide code is looked up with diyCode, and a non-empty code
                // keeps the code-reset items.
                if (sceneId == 1) {
                    SceneCodeSettings config = new SceneCodeSettings(this);
                    String guideCode = config.getSceneCodeGuide(sceneId, diyCode);
                    config.close();
                    isGD = !TextUtils.isEmpty(guideCode);
                }

                // Type 3 always counts as having a guide code and loses the guide-reset item.
                if (3 == sceneType) {
                    screen.removePreference(findPreference("pref_reset_scene_guide_blank"));
                    screen.removePreference(resetGuidePref);
                    isGD = true;
                }

                // Without a guide code, the reset-code and show-line items are removed.
                if (!isGD) {
                    screen.removePreference(findPreference("pref_reset_scene_code_blank"));
                    screen.removePreference(resetCodePref);
                    screen.removePreference(showLinePref);
                }
                
                // Scene id 1 keeps the open, rename and copy items and takes its name from
                // DiySceneDao by diyCode; other scenes lose them and use column 2.
                if (sceneId == 1) {
                    screen.removePreference(findPreference("pref_reset_scene_guide_blank"));
                    screen.removePreference(resetGuidePref);

                    sceneName = DiySceneDao.getSceneNameByCode(this, diyCode);
                }else {
                    screen.removePreference(findPreference("pref_open_scene_diy_blank"));
                    screen.removePreference(findPreference("pref_rename_diy_scene_blank"));
                    screen.removePreference(openDiyPref);
                    screen.removePreference(renameDiyPref);
                    screen.removePreference(copyDiyPref);
                    sceneName = cursor.getString(2);
                }
                titleView.setText(sceneName);
            }
        } catch (Exception e) {
            // Any exception while building the screen closes it; the cursor is still closed in
            // finally.
            finish();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Called when a preference is clicked, after its value is changed.
     *
     * @param screen The top {@link PreferenceScreen} in this hierarchy.
     * @param preference The preference clicked on.
     * @return Whether the click was handled.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        // Only the reset-code, reset-guide and open-diy branches set consumed; every other key
        // also reaches super.
        boolean consumed = false;
        String key = preference.getKey();
        if (!TextUtils.isEmpty(key)) {
            if ("pref_reset_scene_code".equals(key)) {
                DialogHelper.showSceneResetDialog(SceneSettingActivity.this, sceneId, diyCode);
                consumed = true;
            } else if ("pref_reset_scene_guide".equals(key)) {
                // Turns the guide back on, zeroes its count and sets the help and open flags for
                // this scene; commit writes before applyScene runs.
                FlockerPreferences.getInstance(this).edit().putBoolean("prefs_scene_guide_open_" + sceneId, true)
                        .putInt("prefs_scene_guide_times_" + sceneId, 0)
                        .putBoolean("pref_scene_diy_help" + sceneId, true)
                        .putBoolean("pref_open_scene_diy" + sceneId, false)
                        .commit();
                // Re-applies the scene only when it is the one currently selected.
                if (SceneDatabase.getSelectedSceneId(this) == sceneId) {
                    FlockerFunction.applyScene(this, sceneId, false, true);
                }
                DialogHelper.showToastResource(this, R.string.reset_scene_guide_success);
                consumed = true;
            } else if ("pref_open_scene_diy".equals(key)) {
                DialogHelper.createButtonDialog(this, getString(R.string.plug), getString(R.string.plug_message), 
                		getString(R.string.diy_dialog_yes), 
                		getString(R.string.cancel), 
						null, 
						new SettingConfirmListener(this), -1);
                consumed = true;
            } else if ("pref_update_scene".equals(key)) {
            	
            	// Hands the update back to the caller through RESULT_OK and closes.
            	setResult(RESULT_OK);
            	finish();
            	
            } else if ("pref_rename_diy_scene".equals(key)) {
            	// The rename dialog starts with the current sceneName.
            	new CustomEditDialog(this, new SceneRenameListener(this), sceneName).show();
			} else if ("pref_copy_diy_scene".equals(key)) {
				DialogHelper.showConfirmDialog(this, getString(R.string.plug), getString(R.string.scene_diy_copy_message), getString(R.string.ok), getString(R.string.cancel), new SceneCopyClickListener(this));
			} else if ("pref_recommend_app_name".equals(key)) {
				if (null != appData) {
					String linkUrl = appData.getLinkUrl();
					
					// Only links starting with "http" are opened; a failure to open shows a toast.
					if (!TextUtils.isEmpty(linkUrl) && linkUrl.startsWith("http")) {
						try {
							PackageUtils.openUrl(SceneSettingActivity.this, linkUrl);
						} catch (Exception e) {
							DialogHelper.showToastResource(this, R.string.setting_open_browser_failed);
						}
					}
					
					String hdImgUrl = appData.getHdImgUrl();
					if (!TextUtils.isEmpty(hdImgUrl)) {
						// The file name is the URL's last path segment; ".../img/b.jpg" maps to
						// the storage path plus "/DockLock_Full/wp/b.jpg".
						String filePath = GlobalParam.getStoragePath() +"/DockLock_Full/wp/"+hdImgUrl.substring(hdImgUrl.lastIndexOf("/")+1, hdImgUrl.length());
						if (!new File(filePath).exists()) {
							// The download runs on TaskExecutor and only when that file does not
							// already exist.
							TaskExecutor.execute(new RemoteRequestRunnable(this, hdImgUrl, filePath));
						}
					}
				}
				
				// The unread mark is cleared on every click of this item, even without app data.
				recommendAppPref.setUnread(false, true);
			}
			if (!consumed) {
				consumed = super.onPreferenceTreeClick(screen, preference);
			}
        }
        return consumed;
    }
}
