/*
 * Shows one of five scene lists, chosen by the type argument, and turns item clicks and refreshes
 * into navigation and network loads. newInstance stores the type, and onCreate copies it into
 * listMode. createLoader builds the query for the loader id, which newInstance sets equal to the
 * type, while createAdapter picks the grid for listMode. onDataLoaded turns a clicked row into an
 * activity launch, onRetry refetches data older than 12 hours, and onRefresh reloads the first
 * range on pull-to-refresh. The small listener classes hold a reference back to this fragment, and
 * LoadPreviewsTask and PreviewClickListener share sceneList and previewSwitcher with it.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.data.AdInfo;
import com.telmerex.flocker.common.provider.CategoryContract;
import com.telmerex.flocker.common.provider.DesignerContract;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.common.provider.SceneDiySaveColumns;
import com.telmerex.flocker.common.provider.ScenesByPageColumns;
import com.telmerex.flocker.settings.adapter.BannerCursorAdapter;
import com.telmerex.flocker.settings.adapter.CategoryCursorAdapter;
import com.telmerex.flocker.settings.adapter.DiyThumbCursorAdapter;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.adapter.GridCursorAdapter;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.net.NetworkUtils;
import com.telmerex.lib.widget.EmptyStates;
import com.telmerex.lib.widget.MyImageSwitcher;
import com.telmerex.lib.widget.OnRefreshListener;

import java.util.List;

/**
 * Fragment wrapper of {@link BaseListFragment} for the main categories.
 */
public final class TypedScenesFragment extends BaseListFragment implements OnRefreshListener {
    /**
     * Banner entries assigned by LoadPreviewsTask; PreviewClickListener reads the entry at the
     * switcher's current index.
     */
    List<AdInfo> sceneList;
    /**
     * Created by onCreateView only in category mode (3), so it stays null in other modes, and
     * every use in this class checks for null first.
     */
    MyImageSwitcher previewSwitcher;

    /** Will refresh preview switcher if true. */
    private boolean needsPreviewRefresh;
    /** We may insert some header and footer views, so keep references. */
    View headerView;
    View footerView2;
    /** OnClick listener for the share button. */
    private View.OnClickListener shareClickListener;
    /**
     * Share code taken from the arguments only in DIY mode; when it is non-empty, onCreateView
     * fetches that scene straight away.
     */
    private String shareCode;
    private Button shareButton;

    /**
     * loaderId and type always get the same value. Only type 1 keeps the share code and uses the
     * custom layout; for example, newInstance(1, code) stores share_code and
     * scenes_by_cate_view_custom, while newInstance(3, code) ignores the code and uses
     * scenes_by_cate_view_new.
     */
    public static TypedScenesFragment newInstance(int type, String shareCode) {
        TypedScenesFragment f = new TypedScenesFragment();
        Bundle args = new Bundle(4);
        args.putInt("loaderId", type);
        args.putInt("type", type);

        if ( type == 1 ) {
            args.putString("share_code", shareCode);
            args.putInt("layoutResId",R.layout.scenes_by_cate_view_custom);
        }else {
            args.putInt("layoutResId", R.layout.scenes_by_cate_view_new);
        }

        f.setArguments(args);
        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.App", "TypedScenesFragment created " + type + " " + f);
        }
        return f;
    }

    @Override
    protected Loader<Cursor> createLoader(int loaderId) {
        // Set for every loader id; hasMorePages likewise always returns false.
        noMoreData = true;
        CursorLoader loader = null;
        switch (loaderId) {
            case 0:
                // Mode 0 excludes scene_id 1 and keeps rows whose scene_state is not 1, or is 1
                // with a scene_progress_state other than 0. Rows are sorted with in-use scenes
                // first, then built-in DIY scenes, then the most recently updated.
                loader = new CursorLoader(getActivity(), NewSceneContract.contentUri, SceneDatabase.sceneColumns,
                        "scene_id<>? AND ( scene_state<>? OR (scene_state=? AND scene_progress_state<>? )) ", 
                        new String[] {"1","1","1","0"}, "scene_in_use DESC, scene_diy_built_in DESC, scene_update_time DESC");
                break;

            case 1:
                // Rows with state 1 or 5 are left out; the selected scene sorts first, then the
                // newest by updateTime.
                loader = new CursorLoader(getActivity(), SceneDiySaveColumns.contentUri,
                        null, "state<>? AND state<>? ",
                        new String[] {"1","5"}, 
                        "scene_select DESC, updateTime DESC");
                break;

            case 2:
                // The sort-order slot carries "limit 72" with no column ordering; 72 is also the
                // range size that onRetry and onRefresh fetch.
                loader = new CursorLoader(getActivity(), ScenesByPageColumns.contentUri,
                        SceneDatabase.sceneColumns, null, null, "limit 72");
                break;

            case 3:
                // Cases 3 and 4 load the whole CategoryContract and DesignerContract tables in
                // provider order; any other id returns null.
                loader = new CursorLoader(getActivity(), CategoryContract.contentUri, null, null, null, null);
                break;
                
            case 4:
                loader = new CursorLoader(getActivity(), DesignerContract.contentUri, null, null, null, null);
                break;
        }
        return loader;
    }

    @Override
    protected void onDataLoaded(Cursor cursor) {
        // Every branch reads the row from column 1 (an id or code) and column 2 (a name where
        // used). Mode 3 opens a category page with cursorType 5, mode 4 a designer page with
        // cursorType 7, and mode 1 the DIY detail with a string code. Other modes open the scene
        // detail with cursorType equal to listMode and an int scene id.
        if (listMode == 3) {
            // Open the category.
            final Intent intent = new Intent(getActivity(), ScenesPerCategoryActivity.class);
            intent.putExtra("labelCode", cursor.getInt(1));
            intent.putExtra("labelName", cursor.getString(2));
            // We use this cursor type for each category page.
            intent.putExtra("cursorType", 5);
            getActivity().startActivity(intent);
        } else if (listMode == 4) {
            // Open the designer.
            final Intent intent = new Intent(getActivity(), ScenesPerCategoryActivity.class);
            intent.putExtra("labelCode", cursor.getInt(1));
            intent.putExtra("labelName", cursor.getString(2));
            // We use this cursor type for each designer page.
            intent.putExtra("cursorType", 7);
            getActivity().startActivity(intent);
        } else if (listMode == 1) {
            // Open the diy scene.
            final Intent intent = new Intent(getActivity(), SceneDetailActivity.class);
            intent.putExtra("diyCode", cursor.getString(1));
            intent.putExtra("labelName", cursor.getString(2));
            intent.putExtra("cursorType", 1);
            getActivity().startActivity(intent);
        } else {
            final Intent intent = new Intent(getActivity(), SceneDetailActivity.class)
                    .putExtra("cursorType", listMode).putExtra("sceneId", cursor.getInt(1));
            startActivity(intent);
        }
    }

    @Override
    protected void onScrollStateChange(int scrollState) {
        if (null == previewSwitcher) {
            return;
        }
        // 0 is the idle scroll state. Switching resumes only when scrolling has stopped and the
        // switcher is shown; a switcher that is not shown, or any active scroll, stops it.
        if (0 == scrollState) {
            if (previewSwitcher.isShown()) {
                previewSwitcher.startSwitching();
            } else {
                previewSwitcher.stopSwitching();
            }
        } else {
            previewSwitcher.stopSwitching();
        }
    }

    @Override
    protected CursorAdapter createAdapter() {
        // Modes 0 and 2 keep the inherited adapter. The other modes wrap a per-item adapter in a
        // GridCursorAdapter whose click listener sends the clicked row to onDataLoaded.
        if (2 == listMode || 0 == listMode) {
            return super.createAdapter();
        }

        if (3 == listMode) {
            GridCursorAdapter<CategoryCursorAdapter> adapter = new GridCursorAdapter<CategoryCursorAdapter>(
                    getActivity(), 2, new CategoryCursorAdapter(getActivity()));
            adapter.setOnItemClickListener(new PageCursorForwarder(this));
            return adapter;
        } else if (4 == listMode) {
            GridCursorAdapter<BannerCursorAdapter> adapter = new GridCursorAdapter<BannerCursorAdapter>(
                    getActivity(), 1, new BannerCursorAdapter(getActivity()));
            adapter.setOnItemClickListener(new DesignerCursorForwarder(this));
            return adapter;
        }

        // Reached for mode 1 and any mode not listed above, giving the DIY thumbnail grid.
        GridCursorAdapter<DiyThumbCursorAdapter> adapter = new GridCursorAdapter<DiyThumbCursorAdapter>(
                getActivity(), 3, new DiyThumbCursorAdapter(getActivity()));
        adapter.setOnItemClickListener(new DefaultCursorForwarder(this));
        return adapter;
    }

    @Override
    protected boolean hasMorePages() {
        return false;
    }

    /**
     * Normal override of {@link BaseListFragment#markLoading()} for pagination to load more.
     */
    @Override
    protected void markLoading() {
        // The base bookkeeping runs first, then a range of size 12 is requested starting from
        // pageNo. For example, pageNo 3 calls fetchSceneRange(activity, 3, 12, loadCallback), and
        // the results arrive through loadCallback.
        super.markLoading();
        loading = true;
        SceneLoader.fetchSceneRange(getActivity(), (long) pageNo, 12L,
                loadCallback);
    }

    /**
     * Refreshes the data of the current type when it is out of date.
     */
    @Override
    protected void onRetry() {
        // A stored time of 0, or one more than 12 whole hours old, counts as stale. The hour count
        // truncates the absolute millisecond difference, so 12h59m gives 12 (fresh) and 13h gives
        // 13 (stale).
        final SharedPreferences prefs = getActivity().getSharedPreferences("default_shared_prefs",
                Context.MODE_PRIVATE);

        switch (listMode) {
            // When the updater reports that it is unsynced, the sync broadcast is sent first;
            // startUpdate runs in either case.
            case 0: {
                // Check local database first.
                final SceneDatabaseUpdater updater = new SceneDatabaseUpdater(getActivity().getApplicationContext());
                if (!updater.isSynced()) {
                    Intent cacheIntent = new Intent("com.brilezo.lock.sync_local_scene_again");
                    getActivity().getApplicationContext().sendBroadcast(cacheIntent);
                }
                updater.startUpdate();
                break;
            }

            case 2: {
                final long lastUpdated = prefs.getLong("pref_key_all_preview_updated", 0);
                if (0L == lastUpdated
                        || 12 < (int) (Math.abs(System.currentTimeMillis()
                                - lastUpdated) / 1000 / 60 / 60)) {
                    // The fetch only goes ahead when checkRequirements returns false. Otherwise
                    // the list shows LOAD_FAILED if a connection exists, or NO_NETWORK if not.
                    if (!DialogHelper.checkRequirements(getActivity(), R.string.toast_check_network,
                            true, false)) {
                        loading = true;
                        SceneLoader.fetchSceneRange(getActivity(), 1L, 72L,
                                loadCallback);
                        // The page count and current page are reset to 1 to match the fresh first
                        // range.
                        getActivity().getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE)
                                .edit().putInt("key_pref_all_pages_num", 1)
                                .putInt("key_pref_all_pages_current", 1).commit();
                    } else {
                        showEmptyState(NetworkUtils.isConnected(getActivity()) ? EmptyStates.LOAD_FAILED
                                : EmptyStates.NO_NETWORK, true);
                    }
                }

                // Designer groups are refreshed here too, on their own 12-hour clock, but a failed
                // check shows no empty state for them.
                final long lastUpdatedDesigner = prefs.getLong("key_pref_designers_updated", 0);
                if ((0L == lastUpdatedDesigner || 12 < (int) (Math
                        .abs(System.currentTimeMillis() - lastUpdatedDesigner) / 1000 / 60 / 60))
                        && !DialogHelper.checkRequirements(getActivity(),
                                R.string.toast_check_network, true,
                                false)) {
                    SceneLoader.fetchSceneGroups(getActivity(), loadCallback);
                }
                break;
            }

            case 3: {
                final long lastUpdated = prefs.getLong("key_pref_categories_updated", 0);
                if (0L == lastUpdated
                        || 12 < (int) (Math.abs(System.currentTimeMillis()
                                - lastUpdated) / 1000 / 60 / 60)) {
                    if (!DialogHelper.checkRequirements(getActivity(), R.string.toast_check_network,
                            true, false)) {
                        loading = true;
                        SceneLoader.fetchSceneFeed(getActivity(), loadCallback);
                    } else {
                        showEmptyState(NetworkUtils.isConnected(getActivity()) ? EmptyStates.LOAD_FAILED
                                : EmptyStates.NO_NETWORK, true);
                    }
                }

                // Set by onRefresh; it is cleared before the reload, so banners reload once per
                // refresh.
                if (needsPreviewRefresh) {
                    needsPreviewRefresh = false;
                    // Refresh all banners.
                    new LoadPreviewsTask(this).execute();
                }
                break;
            }

            case 4: {
                // Mode 1 has no case, so retrying the DIY list does nothing here.
                final long lastUpdatedDesigner = prefs.getLong("key_pref_designers_updated", 0);
                if (0L == lastUpdatedDesigner || 12 < (int) (Math.abs(System.currentTimeMillis()
                        - lastUpdatedDesigner) / 1000 / 60 / 60)) {
                    if (!DialogHelper.checkRequirements(getActivity(),
                            R.string.toast_check_network, true, false)) {
                        loading = true;
                        SceneLoader.fetchSceneGroups(getActivity(), loadCallback);
                    } else {
                        showEmptyState(NetworkUtils.isConnected(getActivity()) ? EmptyStates.LOAD_FAILED
                                : EmptyStates.NO_NETWORK, true);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // While a scroll to the top is pending, further pulls return at once.
        if (pendingScrollToTop) {
            return;
        }

        final boolean checked = DialogHelper.checkRequirements(getActivity(),
                R.string.toast_check_network, false, false);
        // When the check returns true, the pull indicator is simply closed and nothing loads.
        if (checked) {
            if(listView!=null){
                listView.refreshComplete();
            }
        } else {
            // Turn to the first page and scroll to top.
            loading = true;
            // needsPreviewRefresh is read by onRetry when the fragment is in category mode.
            pendingScrollToTop = true;
            needsPreviewRefresh = true;
            // Set it back to the first.
            pageNo = 1;

            SceneLoader.fetchSceneRange(getActivity(), 1L, 72L, loadCallback);
            // The page counters go back to 1, and three update timestamps are set to 0, the value
            // this class's staleness checks treat as never updated.
            getActivity().getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE)
                    .edit().putInt("key_pref_all_pages_num", 1)
                    .putInt("key_pref_all_pages_current", 1)
                    .putLong("pref_key_all_updated", 0)
                    .putLong("key_pref_banner_updated", 0)
                    .putLong("key_pref_topics_updated", 0).commit();

            // Thumbnail loading restarts with TRUE here, whereas the first view creation passes
            // FALSE.
            new ThumbnailLoadTask(this).executeOnExecutor(SceneLoader.executor,
                    new Boolean[] {
                        Boolean.TRUE
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView branches on listMode, so it must be set here first; shareCode is only read
        // in DIY mode.
        listMode = getArguments().getInt("type");
        if (listMode == 1) {
            shareCode = getArguments().getString("share_code");
        }
    }

    /**
     * Adds the header, footer and title bar views of the current type.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // Without a list view, the base layout is returned and no mode-specific views are added.
        if (null == listView) {
            return contentView;
        }

        // Add a header view for preview switcher view in category mode.
        if (3 == listMode) {
            // The banner switcher goes into a list header. It starts hidden, and LoadPreviewsTask
            // makes it visible once it has image URIs.
            final LinearLayout header = (LinearLayout) inflater.inflate(R.layout.scenes_all_header, null);
            previewSwitcher = (MyImageSwitcher) header.findViewById(R.id.image_switch);
            // The application object must be an FLockerApp for this cast to succeed.
            previewSwitcher.setLockManager(((FLockerApp) getActivity().getApplicationContext()).getLockManager());
            previewSwitcher.setVisibility(View.GONE);
            previewSwitcher.setOnClickListener(new PreviewClickListener(this));
            previewSwitcher.setOnSwitchListener(new SwitcherPageListener(this));
            previewSwitcher.setAnimations(R.anim.zoom_enter, R.anim.zoom_exit);

            listView.addHeaderView(header);

            new LoadPreviewsTask(this).execute();
            // Add a header and a footer in all-scenes mode.
        } else if (2 == listMode) {
            // Enables pull-to-refresh with this fragment as the listener. Both added views come
            // from scene_option: the header shows its scene_new item, and the footer shows its
            // scene_diy item, which opens the category list.
            listView.init(getActivity());
            listView.setRefreshListener(this);

            headerView = inflater.inflate(R.layout.scene_option, null);
            footerView2 = inflater.inflate(R.layout.scene_option, null);
            listView.addHeaderView(headerView);
            listView.addFooterView(footerView2);
            headerView.findViewById(R.id.scene_new).setVisibility(View.VISIBLE);

            final View categoryButton = footerView2.findViewById(R.id.scene_diy);
            categoryButton.setVisibility(View.VISIBLE);
            categoryButton.setOnClickListener(new OpenCategoryListener(this));

            // Start loading thumbnails after switching to this.
            new ThumbnailLoadTask(this).executeOnExecutor(SceneLoader.executor,
                    new Boolean[] {
                        Boolean.FALSE
                    });
        } else if (1 == listMode) {
            // Pads the list bottom, makes the title open the create dialog and the subtitle open
            // the DIY grid, and adds a share-code button.
            final int listPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.diy_list_padding_bottom);
            listView.setPadding(0, 0, 0, listPaddingBottom);
            titleView.setOnClickListener(new ShowCreateDialogListener(this));
            subtitleView.setOnClickListener(new OpenDiyGridListener(this));
            final int padHorizontally = getResources().getDimensionPixelOffset(R.dimen.btn_wide_pad_horizontally);
            final int padVertically = getResources().getDimensionPixelOffset(R.dimen.btn_wide_pad_vertically);
            shareClickListener = new ShowShareDialogListener(this);
            final View shareView = inflater.inflate(R.layout.title_bar_btn_wide, null);
            contentContainer.addView(shareView);
            shareButton = (Button) shareView.findViewById(R.id.btn_extra);
            shareButton.setOnClickListener(shareClickListener);
            // A share code given to newInstance is fetched immediately, and its detail page opens
            // when the load succeeds.
            if (!TextUtils.isEmpty(shareCode)) {
                new FetchDiySceneTask(this).executeOnExecutor(SceneLoader.executor, shareCode);
            }
        }
        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != previewSwitcher) {
            previewSwitcher.stopSwitching();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rotation restarts only if the fragment is visible to the user and has a switcher; the
        // current image is shown again, and any error from that is ignored.
        if (getUserVisibleHint() && null != previewSwitcher) {
            previewSwitcher.startSwitching();
            try {
                previewSwitcher.showImage(previewSwitcher.getCurrentIndex());
            } catch (Exception e) {
                // Ignore all exceptions.
            }
        }

        if (null != adapter) {
            // Redraws the rows from the current cursor each time the fragment resumes.
            adapter.notifyDataSetChanged();
        }
    }
}
