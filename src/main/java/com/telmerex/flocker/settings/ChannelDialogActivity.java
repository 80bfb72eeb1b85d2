/*
 * Shows a single-choice list of speaking channels for the current scene and preselects the entry
 * that matches the channel stored in SceneDatabase. The list comes from SceneLoader, with an "all
 * scenes" entry put first. ChannelDialogClickListener handles the choice, and cancelling clears
 * the code table and closes the activity. refreshChannelState copies the stored channel of scene
 * GlobalParam.pageCount into SpeakChannelPrefs, applies it and flushes.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.os.Bundle;

import com.telmerex.flocker.R;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.SpeakChannelPrefs;
import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.flocker.settings.function.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专题设置
 */
public class ChannelDialogActivity extends BaseSettingActivity implements
		DialogInterface.OnCancelListener {
	DialogInterface.OnClickListener channelClickListener = new ChannelDialogClickListener(this);

	/**
	 * Channel codes in the same order as the dialog's names, so a clicked position indexes
	 * straight into this array; it is null again after a cancel.
	 */
	String[] channelCodes;

	/**
	 * Makes the channel just saved for the current scene the speaking channel in use, as the
	 * settings screen does after a channel choice.
	 */
	static void refreshChannelState(ChannelDialogActivity activity) {
		// GlobalParam.pageCount serves as the scene id here, the same id onCreate uses to pick the
		// preselected entry.
		int sceneId = GlobalParam.pageCount;
		SpeakChannelPrefs prefs = new SpeakChannelPrefs(activity);
		prefs.setChannelCode(sceneId, SceneDatabase.getSceneChannel(activity, sceneId));
		prefs.applyChannel(sceneId);
		prefs.flush();
	}

	@Override
	public void onCancel(DialogInterface his) {
		channelCodes = null;
		finish();
	}

	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
		try {
			int tempHandle = SceneDatabase
					.getSceneChannel(this, GlobalParam.pageCount);
			List<Map<String, String>> channelList = SceneLoader
					.loadSceneChannels(this, false);
			// A null result still yields a dialog, holding only the all-scenes entry.
			if (channelList == null) {
				channelList = new ArrayList<Map<String, String>>();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", getString(R.string.all_scene));
			map.put("code", "0");
			// Put at index 0 with code "0", so it is also the selection that stays when no stored
			// channel matches.
			channelList.add(0, map);
			String[] names = new String[channelList.size()];
			channelCodes = new String[names.length];
			for (int i = 0; i < channelList.size(); i++) {
				channelCodes[i] = channelList.get(i).get("code");
				names[i] = channelList.get(i).get("name");
			}
			int checkItem = 0;
			// Stored channels 1 and 2 are matched crosswise against codes "2" and "1" before the
			// plain match. With stored 2 and codes {"0","1","2"}, index 1 is picked because "1" is
			// reached first.
			for (int i = 0; i < channelCodes.length; i++) {
				if ((tempHandle == 2 && channelCodes[i].equals("1"))
						|| (tempHandle == 1 && channelCodes[i].equals("2"))
						|| channelCodes[i].equals(String.valueOf(tempHandle))) {
					checkItem = i;
					break;
				}
			}
			DialogHelper.createListDialog(this,
					getString(R.string.title_choose_channel), names, null,
					checkItem, channelClickListener).setOnCancelListener(this);
		} catch (Exception e) {
			// On any failure the dialog is not shown.
			e.printStackTrace();
		}
	}
}
