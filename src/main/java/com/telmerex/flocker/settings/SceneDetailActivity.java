/*
 * Hosts one scene detail fragment under the tag "detail" in content_frame. On a fresh start it
 * builds SceneDetailFragment or OnlineSceneDetailFragment from the intent extras. When the
 * fragment manager already holds a fragment with that tag, that fragment is reused and the extras
 * are not read. The fragment is shown if it is already added and added otherwise, and the activity
 * finishes if no fragment was produced.
 */
package com.telmerex.flocker.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.flocker.R;
import com.telmerex.lib.log.FileLogger;

public class SceneDetailActivity extends FragmentActivity {

	protected Fragment currentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// A failure to set the layout is logged, and creation goes on.
			setContentView(R.layout.scene_detail);
		} catch (Exception e) {
			FileLogger.error("FL.App", "failed to setContentView scene_detail", e);
		}
		int sceneId = 0, cursorType = 0, labelCode = 0;
		String diyCode = null;
		String shareCode = null;
        boolean downing = false;
		FragmentManager fragmentManager = getSupportFragmentManager();
		// After the activity is recreated, the fragment manager brings back the tagged fragment,
		// so this is non-null and no new fragment is built.
		currentFragment = fragmentManager.findFragmentByTag("detail");

		if (null == currentFragment) {
			Bundle arguments = getIntent().getExtras();
			if (null != arguments) {
				sceneId = arguments.getInt("sceneId");
				cursorType = arguments.getInt("cursorType");
				labelCode = arguments.getInt("labelCode");

				diyCode = arguments.getString("diyCode");
				if (!TextUtils.isEmpty(diyCode)) {
				    // The share code and downing flag are read only for a scene that has a
				    // diyCode.
				    shareCode = arguments.getString("share_Code");
				    downing = arguments.getBoolean("downing");
				}
			} else {
				// Scene shown when the activity is started without extras.
				sceneId = 324;
			}

			// A non-empty diyCode selects SceneDetailFragment, with shareCode and downing.
			// Otherwise OnlineSceneDetailFragment is built from sceneId.
			currentFragment = !TextUtils.isEmpty(diyCode) ? SceneDetailFragment.newInstance(cursorType, labelCode,
						diyCode, shareCode, downing) : OnlineSceneDetailFragment.newInstance(sceneId, cursorType, labelCode,
						diyCode);
		} else {
			Log.d("dev", "exist Fragment");
		}
		if (currentFragment == null) {
			// Ends the screen if a factory returned no fragment.
			finish();
		} else {
		    FragmentTransaction transaction = fragmentManager.beginTransaction();
			// A fragment that was brought back is already attached, so it is shown rather than
			// added twice under the same tag.
			if (currentFragment.isAdded()) {
				transaction.show(currentFragment);
			} else {
				transaction.add(R.id.content_frame, currentFragment, "detail");
			}
			transaction.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
