/*
 * Reports which item index was selected, as a single int.
 */
package com.brilezo.lock.diyscence1;

public interface DiyIndexCallback {
	void onItemSelected(int index);
}
