package com.brilezo.lock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stops the camera watch of {@link CameraService} when the screen goes off: the lock screen comes
 * back with the screen then.
 */
final class MediaMountReceiver extends BroadcastReceiver {
	final CameraService service;

	MediaMountReceiver(CameraService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			CameraService.stop();
		}
	}
}
