/*
 * Handles one command intent for the version download service, reading the NotificationId and
 * Action extras to start, continue or stop downloads.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.text.TextUtils;

import com.telmerex.flocker.settings.diydown.SceneDownloader;
import com.telmerex.lib.log.FileLogger;

final class VersionDownCommandRunnable implements Runnable {
	final VersionDownService service;
	final Intent intent;
	
	VersionDownCommandRunnable(
			VersionDownService service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}
	
    @Override
	public final void run() {
		try {
    		final int notificationId = intent.getIntExtra("NotificationId", 0);
    		String action = intent.getStringExtra("Action");
    		// With no action, the service stops itself only when its downloads map is empty.
    		if (TextUtils.isEmpty(action)) {
				if (VersionDownService.downloads.size() == 0)
					service.stopSelf();
			} else {
	    		// "Start" downloads with the service as listener; any other non-empty action
	    		// downloads without one. A missing NotificationId defaults to 0.
	    		if (action.equals("Start")) {
					SceneDownloader.getInstance().downloadSceneWithListener(service.getApplicationContext(), notificationId, service);
				} else {
					SceneDownloader.getInstance().downloadScene(service.getApplicationContext(), notificationId);
				}
			}
		} catch (Exception e) {
			// Failures are only logged; the service keeps running.
			FileLogger.error(e);
		}
	}
}
