/*
 * Callback asked whether a given index passes a check, returning the result.
 */
package com.brilezo.lock.diyscence1;

public interface OnIndexCheckListener {
	public boolean onIndexCheck(int index);
}
