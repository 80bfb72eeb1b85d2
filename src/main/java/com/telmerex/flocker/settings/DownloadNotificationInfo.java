/*
 * Holds one download's notification state; VersionDownHandler reads it from the service's
 * downloads map to redraw progress or cancel the notification.
 */
package com.telmerex.flocker.settings;

import android.app.Notification;

final class DownloadNotificationInfo {
	final VersionDownService service;
	
	DownloadNotificationInfo(
			VersionDownService service) {
		this.service = service;
	}
	
    public int notificationId;
    public long startTime;
    public Notification notification;
    public int progress;
    public boolean finished;
}
