/*
 * ascending() returns a depth comparator and descending() a layer comparator, both smaller-first,
 * because the flag they pass sets byLayer.
 */
package com.brilezo.lock.object.music;

import com.brilezo.lock.object.element.LockElement;

import java.util.Comparator;

public final class ObjectComparators {
	public final static int compareInts(int left, int right) {
		return left < right ? -1 : left == right ? 0 : 1;
	}

	public static Comparator<LockElement> ascending() {
		return comparator(false);
	}
	
	private static Comparator<LockElement> comparator(boolean byLayer) {
		return new ObjectComparator(byLayer);
	}

	public static Comparator<LockElement> descending() {
		return comparator(true);
	}
}
