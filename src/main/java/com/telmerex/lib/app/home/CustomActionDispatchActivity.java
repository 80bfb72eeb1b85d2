/*
 * A pass-through activity. Started with the select-default-home action and no extra_action_intent,
 * it opens ResolverActivity for a result and hands that result to
 * ResolverActivity.onChooserResult. Any other start finishes at once, and it also finishes after
 * the result.
 */
package com.telmerex.lib.app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Dispatches the custom actions used while resetting the default home.
 */
public class CustomActionDispatchActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent actionIntent = getIntent().getParcelableExtra("extra_action_intent");
		if (HomeResetActivity.DEBUG) {
			Log.v(HomeResetActivity.TAG, "CustomActionDispatch.onCreate: " + actionIntent);
		}
		if (actionIntent == null
				&& "com.telmerex.flocker.action.SELECT_DEFAULT_HOME".equals(getIntent().getAction())) {
			// Let the user pick the default home
			startActivityForResult(new Intent(this, ResolverActivity.class), 1);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (HomeResetActivity.DEBUG) {
			Log.v(HomeResetActivity.TAG, "CustomActionDispatch.onActivityResult: " + data);
		}
		// Code 1 is the request code used in onCreate; other codes are ignored, but the activity
		// still finishes.
		if (requestCode == 1) {
			ResolverActivity.onChooserResult(this, resultCode, data);
		}
		finish();
	}
}
