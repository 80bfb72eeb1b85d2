/*
 * Callback contract for key presses, key releases and configuration changes.
 */
package com.brilezo.lock.myview.callback;

import android.view.KeyEvent;

public interface IKeyListener {

	boolean onConfigChange();

	boolean onKeyDown(int keyCode, KeyEvent msg);

	boolean onKeyUp(int keyCode, KeyEvent msg);
}
