/*
 * Ties the owning view to the player service binding: on connect it wraps the binder, registers
 * the view's callback and refreshes player state; on disconnect it unregisters, syncs music state
 * and clears the reference.
 */
package com.brilezo.lock.object.functional;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tencent.qqmusic.third.IQQMusicServiceForThird;

final class MusicServiceConnection implements ServiceConnection {
	final QQMusicRemindView target;

	MusicServiceConnection(QQMusicRemindView palqqmusicremindview) {
		target = palqqmusicremindview;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		target.playerService = IQQMusicServiceForThird.Stub.asInterface(ibinder);
		try {
			if (target.playerService != null) {
				target.playerService.registerCallback(target.musicCallback);
				target.refreshPlayerState();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		try {
			if (target.playerService != null) {

				target.playerService.unRegisterCallback(target.musicCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A separate try lets the state sync run even if unregistering throws, and playerService
		// is cleared only after both steps.
		try {
			target.syncMusicState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		target.playerService = null;
	}
}
