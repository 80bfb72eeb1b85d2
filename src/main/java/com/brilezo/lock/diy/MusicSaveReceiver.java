/*
 * Handles the sound-save broadcast. It copies the name and path extras into the scene, and if the
 * provider has no row with that path, it inserts one stamped with the current time. It then
 * appends a deletable row and selects it, which persists the row to LockSettings. A path that is
 * already stored only shows a toast, an intent without extras is ignored, and any exception is
 * printed.
 */
package com.brilezo.lock.diy;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.MediaDao;
import com.telmerex.flocker.common.provider.DiyMediaSetContract;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.function.DialogHelper;

final class MusicSaveReceiver extends BroadcastReceiver {
	final DiyMusicScene owner;

	MusicSaveReceiver(DiyMusicScene diyMusicScene) {
		owner = diyMusicScene;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			if (intent.getAction().equals("com.brilezo.lock.diy.music.save")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					owner.musicName = bundle.getString("name");
					owner.musicPath = bundle.getString("path");
					// Duplicates are detected by path alone, so the same file under a different
					// name is still rejected.
					if (!MediaDao.hasPath(FLockerApp.appContext, owner.musicPath)) {
						ContentValues values = new ContentValues();
						values.put("filename", owner.musicName);
						values.put("path", owner.musicPath);
						values.put("createtime", Long.valueOf(System.currentTimeMillis()));
						FLockerApp.appContext.getContentResolver().insert(
								DiyMediaSetContract.contentUri, values);
						MusicItem item = new MusicItem(owner,
								owner.musicName, true);
						item.path = owner.musicPath;
						// The new row shows its marker at once. select then hides the marker on
						// the previously saved row.
						item.setSoundVisible(true);
						owner.addItem(item);
						// The appended row is last, so its index is the item count minus one.
						owner.select(owner.getItemCount() - 1);
						owner.updateScrollRange();
					} else {
						DialogHelper.showToast(
								FLockerApp.appContext,
								FlockerUtils
										.getStringSafe(
												FLockerApp.appContext,
												R.string.diy_music_db_has_this_music_toast));
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
