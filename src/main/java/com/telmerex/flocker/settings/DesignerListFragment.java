/*
 * Lists designer entries from DesignerContract's content URI in a one-column grid of banner cells,
 * and opens a per-category scene screen when a row is clicked. newInstance packs the loader id and
 * the layout into arguments. onCreate copies them into the base class fields and immediately calls
 * onRetry. onRetry fetches scene groups over the network only when the stored timestamp is missing
 * or stale.
 */
package com.telmerex.flocker.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.provider.DesignerContract;
import com.telmerex.flocker.settings.adapter.BannerCursorAdapter;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.adapter.GridCursorAdapter;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.widget.EmptyStates;

public final class DesignerListFragment extends BaseListFragment {
	/**
	 * The type argument becomes the loaderId argument, and onCreate stores it as listMode.
	 */
	public static DesignerListFragment newInstance(int type) {
		DesignerListFragment result = new DesignerListFragment();
		Bundle args = new Bundle(2);
		args.putInt("loaderId", type);
		args.putInt("layoutResId", R.layout.scenes_banner_fragment);
		result.setArguments(args);
		return result;
	}

	@Override
	protected final Loader<Cursor> createLoader(int loaderId) {
		return new CursorLoader(getActivity(),
				DesignerContract.contentUri, null, null, null, null);
	}

	/**
	 * @param cursor current item
	 */
	@Override
	protected final void onDataLoaded(Cursor cursor) {
		Intent intent = new Intent(getActivity(), ScenesPerCategoryActivity.class);
		// Columns 1 and 2 are read by position, and the null projection in createLoader requests
		// every column, so the provider's column order must keep the code and the name at those
		// indexes.
		intent.putExtra("labelCode", cursor.getInt(1));
		intent.putExtra("labelName", cursor.getString(2));
		intent.putExtra("cursorType", 7);
		getActivity().startActivity(intent);
	}

	@Override
	protected final CursorAdapter createAdapter() {
		GridCursorAdapter adapter = new GridCursorAdapter(getActivity(), 1,
				new BannerCursorAdapter(getActivity()));
		adapter.setOnItemClickListener(new DesignerListCallback(this));
		return adapter;
	}

	@Override
	protected final void onRetry() {
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"default_shared_prefs", Context.MODE_PRIVATE);
		long lastUpdated = prefs.getLong("key_pref_designers_updated", 0);
		long now = System.currentTimeMillis();
		// reload when never loaded or older than 12 hours
		if (0 == lastUpdated
				|| 12 < (int) (Math.abs(now - lastUpdated) / 1000 / 60 / 60)) {
			// Loading starts only when checkRequirements returns false. When it returns true, the
			// empty state shows LOAD_FAILED if the network is available and NO_NETWORK otherwise.
			if (!DialogHelper.checkRequirements(getActivity(), R.string.dlg_title_no_connection_alt, true, false)) {
				loading = true;
				SceneLoader.fetchSceneGroups(getActivity(), loadCallback);
			} else {
				showEmptyState(AppUtils.isNetworkAvailable(getActivity()) ? EmptyStates.LOAD_FAILED
						: EmptyStates.NO_NETWORK, true);
			}
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutResId = getArguments().getInt("layoutResId");
		listMode = getArguments().getInt("loaderId");
		
		onRetry();
	}
}
