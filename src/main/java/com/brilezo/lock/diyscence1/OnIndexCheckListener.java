package com.brilezo.lock.diyscence1;

/**
 * Returns whether the given index may be used.
 */
public interface OnIndexCheckListener {
	public boolean isIndexAllowed(int index);
}
