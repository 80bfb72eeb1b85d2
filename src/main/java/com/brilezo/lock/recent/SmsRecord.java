package com.brilezo.lock.recent;

import java.io.Serializable;

/**
 * An unread text message, one element of the "Sms" list the pending-message broadcast carries to
 * the lock screen.
 */
public class SmsRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	final String address;
	final String body;
	final long date;

	SmsRecord(String address, String body, long date) {
		this.address = address;
		this.body = body;
		this.date = date;
	}
}
