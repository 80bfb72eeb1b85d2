/*
 * Android Notification that also carries a public integer notificationId, built through the icon,
 * ticker and time constructor.
 */
package com.brilezo.lock.bean;

import android.app.Notification;

public class NotificationBean extends Notification{
	public int notificationId;
    
    
    
	public NotificationBean(int icon, CharSequence tickerText, long when) {
		super(icon, tickerText, when);
	}
    
}
