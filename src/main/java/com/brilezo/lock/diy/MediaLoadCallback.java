/*
 * Background job that copies the saved sound path and name from LockSettings into the scene, then
 * queries every stored media entry and puts a default entry in front. It builds one MusicItem per
 * entry, hands them to the scene, and selects the row flagged as selected.
 */
package com.brilezo.lock.diy;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.brilezo.lock.prefs.LockSettings;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.MediaDao;
import com.telmerex.lib.locker.object.json.JsonDiyMedia;

import java.util.List;

final class MediaLoadCallback implements TaskHandler {
	final DiyMusicScene owner;
	MediaLoadCallback(DiyMusicScene owner) {
		this.owner = owner;
	}
	@Override
	public final void handle(TaskArgs args) {
		try {
			LockSettings settings = new LockSettings();
			owner.musicPath = settings.getSceneText();
			owner.musicName = settings.getSceneText2();
			settings.close();
			List<JsonDiyMedia> list = MediaDao.queryAll(FLockerApp.appContext);
			// Sized one larger than the query result because the default entry is inserted at
			// index 0 before the loop runs.
			MusicItem[] items = new MusicItem[list.size() + 1];
			JsonDiyMedia media = new JsonDiyMedia();
			media.setFileName(FLockerApp.appContext.getString(R.string.diy_music_default_name));
			// The default entry starts selected. The loop keeps the last flagged index, so any
			// flagged stored entry overrides it, and select then hides row 0's marker.
			media.setIsselected(true);
			list.add(0, media);
			int selectedIndex = 0;
			for (int i = 0; i < items.length; i++) {
				JsonDiyMedia m = list.get(i);
				// Only row 0, the default, is created non-deletable.
				items[i] = new MusicItem(owner, m.getFileName(), i != 0);
				items[i].mediaId = m.get_id();
				items[i].path = m.getPath();
				items[i].createTime = m.getCreatetime();
				items[i].isDefault = m.isIsdefault();
				items[i].setSoundVisible(m.isIsselected());
				if (m.isIsselected())
					selectedIndex = i;
			}
			owner.addItems(items);
			owner.select(selectedIndex);
			list.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
