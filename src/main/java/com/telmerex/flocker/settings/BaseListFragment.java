/*
 * Base fragment that shows cursor rows in a list view, loads them through a LoaderManager loader,
 * and switches an empty view and a paging footer according to load state. onCreate reads the
 * loader id and layout from the arguments, and onCreateView inflates and wires the views.
 * onActivityCreated then builds the adapter and footer once and starts the loader, so it relies on
 * listView already being set. Loader results reach onLoadComplete through onLoadFinished, while
 * data-task outcomes arrive through loadCallback, which updates the loading flag, page counters
 * and empty state. Image work is paused and resumed with the fragment lifecycle.
 */
package com.telmerex.flocker.settings;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilezo.lock.resource.ProgressListener;
import com.brilezo.lock.sync.TaskListener;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.settings.adapter.DiySceneCursorAdapter;
import com.telmerex.lib.adapter.BaseCursorAdapter;
import com.telmerex.lib.adapter.GridCursorAdapter;
import com.telmerex.lib.graphics.HttpImageFetcher;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.widget.EmptyStates;
import com.telmerex.lib.widget.EmptyView;
import com.telmerex.lib.widget.FooterView;
import com.telmerex.lib.widget.MyListView;
import com.telmerex.lib.widget.WaveFooterView;

public abstract class BaseListFragment extends Fragment implements LoaderManager.LoaderCallbacks, ProgressListener {
    protected CursorAdapter adapter;
    protected FrameLayout contentContainer;
    protected int layoutResId;
    protected EmptyView emptyView;
    /**
     * Helper classes branch on this mode: 0 and 1 never switch to the no-network state and never
     * retry, 2 reloads page counters after a task succeeds, and 5 or more calls onDataRefreshed.
     */
    protected int listMode;
    protected HttpImageFetcher graphicsController;
    protected MyListView listView;
    /**
     * When set, the next load result or task error calls refreshComplete on the list and then
     * clears this flag.
     */
    protected boolean pendingScrollToTop;
    protected int loaderId;
    protected FooterView footerView;
    /**
     * Set by markLoading when the user stops at the footer and cleared by loadCallback; while it
     * is true, an empty result shows LOADING instead of NO_DATA.
     */
    protected boolean loading;
    protected TextView subtitleView;
    protected TextView titleView;
    /**
     * Written by ListScrollListener on each scroll event.
     */
    int firstVisibleItem = 0;
    int visibleItemCount = 0;
    protected TaskListener loadCallback = new LoadCallback(this);

    /**
     * Current page and total page count; loadCallback refreshes both from shared preferences in
     * mode 2, and updateFooter compares them.
     */
    protected int pageNo = 1;
    protected int pageNum = 1;
    /**
     * If this is set, an empty result updates the footer instead of showing the empty state;
     * onLoadComplete clears it after each non-null result.
     */
    protected boolean noMoreData;

    protected abstract Loader<Cursor> createLoader(int loaderId);

    /**
     * Discards the current loader's data and reloads under the same id, with results delivered to
     * this fragment's callbacks.
     */
    public final void restartLoader() {
        getLoaderManager().restartLoader(loaderId, null, this);
    }

    @Override
    public final void onProgress(int progress, int total) {
    }

    protected final void showEmptyState(int state, boolean delayIfMissing) {
        // The delayed retry passes false, so a view that is still missing two seconds later is
        // simply skipped.
        if (emptyView == null && delayIfMissing) {
            // the empty view is not inflated yet, try again later
            new Handler().postDelayed(new DelayedEmptyRunnable(this, state), 2000L);
            return;
        } else if (emptyView == null || !emptyView.isShown()) {
            return;
        }
        // For example, NO_DATA in mode 2 with no network shows NO_NETWORK, while LOAD_ERROR and
        // NO_NETWORK pass through unchanged.
        if (EmptyStates.NO_DATA != state || listMode == 0 || listMode == 1 || AppUtils.isNetworkAvailable(getActivity())) {
            emptyView.setState(state);
        } else {
            emptyView.setState(EmptyStates.NO_NETWORK);
        }
    }

    protected abstract void onDataLoaded(Cursor cursor);

    public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            adapter.swapCursor(data);
            // When there are rows, or noMoreData is set, the footer is refreshed; a null cursor
            // leaves the adapter and flags untouched.
            if (data.getCount() != 0 || this.noMoreData) {
                updateFooter();
            } else {
                showEmptyState(this.loading ? EmptyStates.LOADING : EmptyStates.NO_DATA, false);
            }
            if (this.listView != null && this.pendingScrollToTop) {
                this.listView.refreshComplete();
                this.pendingScrollToTop = false;
            }
            this.noMoreData = false;
        }
    }

    protected final void updateFooter() {
        // For example, pageNo 2 and pageNum 5 with hasMorePages true expands the footer, and
        // pageNum 1 collapses it; with the default hasMorePages the footer always collapses.
        if (pageNo > pageNum || pageNum < 2 || !hasMorePages()) {
            if (footerView.isExpanded()) {
                footerView.collapse();
            }
        } else if (!footerView.isExpanded()) {
            footerView.expand();
        }
        if (AppFeatures.debugLog) {
            Log.d("FL.App", "Footer visible: " + footerView.isExpanded());
        }
    }

    protected void onScrollStateChange(int state) {
    }

    /**
     * Default adapter: a GridCursorAdapter that wraps DiySceneCursorAdapter, with item clicks
     * routed to onDataLoaded through CursorCallbackAdapter.
     */
    protected CursorAdapter createAdapter() {
        GridCursorAdapter adapter = new GridCursorAdapter(getActivity(), 3, new DiySceneCursorAdapter(getActivity()));
        adapter.setOnItemClickListener(new CursorCallbackAdapter(this));
        return adapter;
    }

    protected boolean hasMorePages() {
        // Returning false also turns off scroll-to-load in ListScrollListener unless a subclass
        // overrides this.
        return false;
    }

    protected void markLoading() {
        loading = true;
    }

    protected void onRetry() {
    }

    protected void onDataRefreshed() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter, footer and list wiring happen once per fragment instance; later calls only
        // reconnect to the existing loader.
        if (this.adapter == null) {
            this.adapter = createAdapter();
            // The image fetcher is kept so that the lifecycle callbacks can pause and resume it;
            // for other adapter types it stays null.
            if (this.adapter instanceof BaseCursorAdapter) {
                this.graphicsController = ((BaseCursorAdapter) this.adapter).getImageLoader();
            } else if (this.adapter instanceof GridCursorAdapter) {
                this.graphicsController = ((GridCursorAdapter) this.adapter).getImageLoader();
            }

            this.footerView = new WaveFooterView(getActivity(), null);
            this.footerView.collapse();
            this.listView.addFooterView(this.footerView);

            this.listView.setAdapter(this.adapter);
        }
        getLoaderManager().initLoader(this.loaderId, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come from the arguments bundle; a missing key yields 0.
        this.loaderId = getArguments().getInt("loaderId");
        this.layoutResId = getArguments().getInt("layoutResId");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The cast expects createLoader to return a CursorLoader or null; the 2000 ms throttle
        // limits how often content changes cause a reload.
        CursorLoader loader = (CursorLoader) createLoader(id);
        if (loader != null) {
            loader.setUpdateThrottle(2000L);
        }
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container nothing is inflated and the view fields stay unset.
        if (container == null) {
            return null;
        }
        View content = inflater.inflate(layoutResId, container, false);
        this.listView = (MyListView) content.findViewById(R.id.scenes_grid);


        this.emptyView = (EmptyView) content.findViewById(R.id.empty_view);

        this.titleView = (TextView) content.findViewById(R.id.diy_new);
        this.subtitleView = (TextView) content.findViewById(R.id.diy_online);
        this.contentContainer = (FrameLayout) content.findViewById(R.id.scenes_frame_layout);
        // Tapping the empty view goes through EmptyRetryClickListener, which may show LOADING and
        // call onRetry.
        this.emptyView.setOnClickListener(new EmptyRetryClickListener(this));
        this.listView.setEmptyView(this.emptyView);

        this.listView.setOnScrollListener(new ListScrollListener(this));

        return content;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter, drops its cursor and releases grid resources so that the fragment
        // holds none of them after destruction.
        if (this.listView != null) {
            this.listView.setAdapter(null);
        }
        if (this.adapter != null) {
            this.adapter.swapCursor(null);
            if (this.adapter instanceof GridCursorAdapter) {
                ((GridCursorAdapter) this.adapter).release();
            }
            this.adapter = null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadComplete(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (this.adapter != null) {
            this.adapter.swapCursor(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (graphicsController != null) {
            graphicsController.setPauseWork(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (graphicsController != null) {
            graphicsController.setPauseWork(false);
        }
    }

    @Override
    public void onStart() {
        // Work is also resumed here, not only in onResume, so it restarts on either path back to
        // the foreground.
        super.onStart();
        if (graphicsController != null) {
            graphicsController.setPauseWork(false);
        }
    }
}
