/*
 * Holds a plurals resource ID for Resources.getQuantityString, which picks text by count.
 */
package com.brilezo.lock;

public final class R$plurals {
	public static final int show_diagnosis_countdown=0x7f0d0000;
}
