/*
 * Serializable holder pairing a text string with an integer count; the final getters and setters
 * store and return values unchecked.
 */
package com.daldarix.upsdk.entity;

import java.io.Serializable;

public class DianjoyObject implements Serializable {
	private int count;
	private String text;

	public final String getText() {
		return text;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final int getCount() {
		return count;
	}
}
