/*
 * Opens its url through PackageUtils, passing the activity of the fragment returned by the
 * HeaderLoadTask's fragmentRef.
 */
package com.telmerex.flocker.settings;

import android.view.View;

import com.telmerex.lib.log.PackageUtils;

final class ItemClickListener implements View.OnClickListener {
	final HeaderLoadTask holder;
	final String url;
	
	ItemClickListener(HeaderLoadTask holder, String url) {
		this.holder = holder;
		this.url = url;
	}

	@Override
	public final void onClick(View v) {
		SceneListFragment fragment = holder.fragmentRef.get();
        PackageUtils.openUrl(fragment.getActivity(), url);
	}
}
