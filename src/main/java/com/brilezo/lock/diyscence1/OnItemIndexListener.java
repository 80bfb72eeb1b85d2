/*
 * Callback told the index of the element that was selected.
 */
package com.brilezo.lock.diyscence1;

public interface OnItemIndexListener {
	public void onElementSelected(int index);
}
