/*
 * Grid fragment listing DIY scenes for one sort mode, 11 or 12, where mode minus 11 is the sort
 * value used in both the provider query and SceneLoader.fetchSceneList. Rows come from a
 * CursorLoader on the DIY scenes provider, and tapping a cell opens SceneDetailActivity for that
 * row's code. Paging state lives in shared preferences keyed by the sort value. Pull-to-refresh
 * and a stale onRetry reset it to page 1, and onDataRefreshed reads it back into pageNo and
 * pageNum. onRetry fetches from the network only when the last update is missing or more than 12
 * hours old.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.provider.DiyScenesByTypesColumns;
import com.telmerex.flocker.settings.adapter.DiyThumbCursorAdapter;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.adapter.GridCursorAdapter;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.widget.EmptyStates;
import com.telmerex.lib.widget.OnRefreshListener;
import com.brilezo.lock.sync.SceneLoader;

/**按排序类型展示 DIY 场景的网格列表*/
public final class SortDiyScenesFragment extends BaseListFragment implements OnRefreshListener {

    /**
     * mode is stored under both loaderId and type; for example, newInstance(11) yields a fragment
     * that queries and fetches sort value 0.
     */
    public static SortDiyScenesFragment newInstance(int mode) {
        final SortDiyScenesFragment fragment = new SortDiyScenesFragment();
        final Bundle args = new Bundle(3);
        args.putInt("loaderId", mode);
        args.putInt("layoutResId", R.layout.page_list_grid); 
        args.putInt("type", mode);
        fragment.setArguments(args);
        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.App", "SortDiyScenesFragment created " + mode + " " + fragment);
        }
        return fragment;
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listMode drives the sort value in markLoading, onRefresh, onRetry and onDataRefreshed,
        // so it is read from the arguments once at creation.
        listMode = getArguments().getInt("type");
    }

    @Override
    protected final Loader<Cursor> createLoader(int mode) {
        noMoreData = true;
        CursorLoader loader = null;
        switch (mode) {
        case 11:
        case 12:
            // Mode 11 selects rows with sort 0 and mode 12 rows with sort 1; any other mode leaves
            // the loader null.
            loader = new CursorLoader(getActivity(), DiyScenesByTypesColumns.contentUri, null, "sort=? ", new String[] {String.valueOf(mode - 11)}, null);
            break;
        default:
            break;
        }
        return loader;
    }

    @Override
    protected final void onDataLoaded(Cursor cursor) {
        // Runs on a grid item click through SortFragmentCursorListener and reads the code column
        // from the cursor it receives.
        startActivity(new Intent(getActivity(), SceneDetailActivity.class)
                .putExtra("cursorType", listMode)
                .putExtra("diyCode", cursor.getString(cursor.getColumnIndex("code"))));
    }

    @Override
    protected final CursorAdapter createAdapter() {
        // The click listener routes grid item taps back into onDataLoaded.
        final GridCursorAdapter gridAdapter = new GridCursorAdapter<DiyThumbCursorAdapter>(getActivity(), 3, new DiyThumbCursorAdapter(getActivity()));
        gridAdapter.setOnItemClickListener(new SortFragmentCursorListener(this));
        return gridAdapter;
    }

    @Override
    protected final boolean hasMorePages() {
        // Returns true no matter what pageNo or pageNum hold.
        return true;
    }

    @Override
    protected final void markLoading() {
        super.markLoading();
        loading = true;
        // Requests page pageNo for sort value listMode - 11; the results come back through
        // loadCallback.
        SceneLoader.fetchSceneList(getActivity(), listMode - 11, pageNo, loadCallback);
    }

    @Override
    protected final void onScrollStateChange(int scrollState) {
    }

    @Override
    public final void onRefresh() {
        // 下拉刷新，异步加载数据
        if (!pendingScrollToTop) {
            // A pull is ignored while pendingScrollToTop is still set. A true result from
            // checkRequirements skips the fetch and only ends the pull animation.
            if (DialogHelper.checkRequirements(getActivity(), R.string.flk_must_be_logged, false, false)) {
                if (listView != null) {
                    listView.refreshComplete();
                }
            } else {
                loading = true;
                pendingScrollToTop = true;
                // A refresh always restarts at page 1. It writes 1 as both the page count and the
                // current page for this sort value, so onDataRefreshed and a later fresh onRetry
                // resume from the first page.
                pageNo = 1;
                SceneLoader.fetchSceneList(getActivity(), listMode - 11, pageNo, loadCallback);
                SharedPreferences prefs = getActivity().getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("key_pref_diy_scene_pages_num_" + (listMode - 11), 1).putInt("key_pref_diy_scene_pages_current_" + (listMode - 11), 1).commit();
            }
        }
    }

    @Override
    protected final void onRetry() {
        SharedPreferences prefs = getActivity().getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
        switch (listMode) {
        case 11:
        case 12:
            final long lastUpdated = prefs.getLong("key_pref_diy_scene_updated_" + (listMode - 11), 0l);
            // Whole hours since the last update, using the absolute difference so a clock set
            // backwards still gives a positive age. Integer division truncates: 12 hours 59
            // minutes gives 12 and no fetch, while 13 hours gives 13 and a fetch.
            int sinceLastTime = (int) (Math.abs(System.currentTimeMillis() - lastUpdated) / 1000 / 60 / 60);
            // A missing timestamp reads as the default 0 and also forces a fetch.
            if (0l == lastUpdated || 12 < sinceLastTime) {
                // Here a false result from checkRequirements allows the fetch. A true result shows
                // a load-failed or no-network empty state, depending on connectivity.
                if (!DialogHelper.checkRequirements(getActivity(), R.string.flk_must_be_logged, true, false)) {
                    loading = true;
                    // pageNo is not reset before this fetch, although the stored paging for this
                    // sort value is reset to 1.
                    SceneLoader.fetchSceneList(getActivity(), listMode - 11, pageNo, loadCallback);
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("key_pref_diy_scene_pages_num_" + (listMode - 11), 1).putInt("key_pref_diy_scene_pages_current_" + (listMode - 11), 1).commit();
                } else {
                    showEmptyState(AppUtils.isNetworkAvailable(getActivity()) ? EmptyStates.LOAD_FAILED : EmptyStates.NO_NETWORK, true);
                }
            } else {
                // Data is recent enough, so nothing is fetched and the saved paging position is
                // restored, defaulting to page 1.
                pageNo = prefs.getInt("key_pref_diy_scene_pages_current_" + (listMode - 11), 1);
                pageNum = prefs.getInt("key_pref_diy_scene_pages_num_" + (listMode - 11), 1);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View parent = super.onCreateView(inflater, container, savedInstanceState);
        listView.init(getActivity());
        // Registers this fragment so pull-to-refresh gestures on the list reach onRefresh.
        listView.setRefreshListener(this);
        return parent;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adapter != null) {
            // On resume, existing rows are redrawn without running a new query.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void onDataRefreshed() {
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
            // Reloads the saved paging position for this sort value after new data arrives, then
            // updates the footer. Any exception, such as getActivity returning null once detached,
            // is ignored.
            pageNo = prefs.getInt("key_pref_diy_scene_pages_current_" + (listMode - 11), 1);
            pageNum = prefs.getInt("key_pref_diy_scene_pages_num_" + (listMode - 11), 1);
            updateFooter();
        } catch (Exception e) {
        }
    }

}
