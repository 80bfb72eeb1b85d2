package com.brilezo.lock.recent;

import java.io.Serializable;

/**
 * A missed call, one element of the "Phone" list the pending-message broadcast carries to the lock
 * screen.
 */
public class CallRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	final String number;
	final String name;
	final long date;

	CallRecord(String number, String name, long date) {
		this.number = number;
		this.name = name;
		this.date = date;
	}
}
