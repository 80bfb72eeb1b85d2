/*
 * Reloads a scene's ini data when a scene config change broadcast comes from another process;
 * ResTaskManager registers this receiver in its constructor and unregisters it in release.
 */
package com.brilezo.lock.resource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SceneConfigReceiver extends BroadcastReceiver {

	final ResTaskManager owner;

	SceneConfigReceiver(ResTaskManager manager) {
		owner = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("com.brilezo.lock.sceneconfig.change".equals(intent.getAction())) {
			// Missing extras default to 0, and sceneFile gives null for id 0, so nothing is
			// reloaded.
			int sender = intent.getIntExtra("pid", 0);
			int pid = android.os.Process.myPid();
			int sceneId = intent.getIntExtra("id", 0);
			// only reload when the change came from another process
			if (pid != sender) {
				IniScene s = ResTaskManager.sceneFile(sceneId);
				if (s != null) {
					s.reload();
				}

			}
		}

	}

}
