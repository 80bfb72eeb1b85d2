/*
 * Activity that calls finish() in onCreate, so a launch leaves nothing on screen; its key and
 * lifecycle overrides only delegate to Activity.
 */
package com.brilezo.lock;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class HomeKeyHelper extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
}
