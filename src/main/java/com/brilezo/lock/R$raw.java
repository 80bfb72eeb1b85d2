/*
 * Holds a raw resource ID, which Resources.openRawResource reads as a stream.
 */
package com.brilezo.lock;

public final class R$raw {
	public static final int beep = 0x7f060000;
}
