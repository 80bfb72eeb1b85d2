/*
 * Shows a paged list of scenes whose source depends on listMode, the loader id given to
 * newInstance. Mode 2 reads the paged scene table, and modes 5, 6 and 7 read the scenes of
 * categoryCode filtered by type 0, 1 and 2. onCreate reads the arguments and calls onRetry, which
 * either restores the page position saved in shared preferences while it is fresh or starts a
 * SceneLoader fetch that reports to loadCallback. markLoading fetches further pages, and
 * onDataRefreshed copies the saved page counters back into the fields. In modes 7 and 6,
 * onCreateView adds a list header, either a designer header filled by HeaderLoadTask or the
 * topic's info text.
 */
package com.telmerex.flocker.settings;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.provider.ScenesByCategoryColumns;
import com.telmerex.flocker.common.provider.ScenesByPageColumns;
import com.telmerex.flocker.common.provider.TopicColumns;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.widget.EmptyStates;

/**
 * Displays a list of scenes: all scenes, or those of a category, topic or designer.
 */
public final class SceneListFragment extends BaseListFragment {
    /**
     * Numeric code of the category, topic or designer; appended to content URIs and passed to
     * SceneLoader calls.
     */
    private int categoryCode;
    /**
     * Decimal string of categoryCode, used as a query selection argument and as the suffix of
     * per-category preference keys; package-private so HeaderLoadTask can query with it.
     */
    String categoryKey;
    /**
     * Header views of mode 7, set in onCreateView and filled later by HeaderLoadTask; in other
     * modes they stay null.
     */
    ImageView headImage;
    ImageView backgroundImage;
    RelativeLayout headerLayout;
    TextView introText;

    /**
     * loaderId becomes listMode in onCreate and also picks the query in createLoader, so only 2,
     * 5, 6 and 7 give a list; any other value yields a null loader.
     */
    public static SceneListFragment newInstance(int categoryCode, int loaderId) {
        final SceneListFragment f = new SceneListFragment();
        final Bundle args = new Bundle(3);
        args.putInt("loaderId", loaderId);
        args.putInt("layoutResId", R.layout.scenes_list_view_fragment);
        args.putInt("categoryCode", categoryCode);
        f.setArguments(args);
        return f;
    }

    @Override
    protected final Loader<Cursor> createLoader(int id) {
        CursorLoader loader = null;
        switch (id) {
            case 2: {
                loader = new CursorLoader(getActivity(),
                        ScenesByPageColumns.contentUri,
                        SceneDatabase.sceneColumns,
                        null,
                        null,
                        null);
                }
                break;
            case 5: {
                loader = new CursorLoader(getActivity(),
                        ContentUris.withAppendedId(ScenesByCategoryColumns.contentUri, categoryCode),
                        SceneDatabase.sceneColumns,
                        "type=? ",
                        new String[] { String.valueOf(0) },
                        null);
                }
                break;
            case 6: {
                loader = new CursorLoader(getActivity(),
                        ContentUris.withAppendedId(ScenesByCategoryColumns.contentUri, categoryCode),
                        SceneDatabase.sceneColumns,
                        "type=? ",
                        new String[] { String.valueOf(1) },
                        null);
                }
                break;
            case 7: {
                loader = new CursorLoader(getActivity(),
                        ContentUris.withAppendedId(ScenesByCategoryColumns.contentUri, categoryCode),
                        SceneDatabase.sceneColumns,
                        "type=? ",
                        new String[] { String.valueOf(2) },
                        null);
                }
                break;
        }
        return loader;
    }

    @Override
    protected final void onDataLoaded(Cursor cursor) {
        startActivity(new Intent(getActivity(), SceneDetailActivity.class)
                .putExtra("cursorType", listMode)
                .putExtra("sceneId", cursor.getInt(1))
                .putExtra("labelCode", categoryCode));
    }

    @Override
    protected final boolean hasMorePages() {
        return (listMode != 6);
    }

    @Override
    protected final void markLoading() {
        super.markLoading();
        loading = true;
        switch (listMode) {
            case 2: {
                    loading = true;
                    SceneLoader.fetchSceneRange(getActivity(), pageNo, 12, loadCallback);
                }
                break;
            case 5: {
                    SceneLoader.fetchSceneTopic(getActivity(), loadCallback, categoryCode, pageNo);
                }
                break;
            case 7: {
                    SceneLoader.fetchScenePage(getActivity(), loadCallback, categoryCode, pageNo);
                }
                break;
        }
    }

    @Override
    protected final void onRetry() {
        final SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
                "default_shared_prefs", Context.MODE_PRIVATE);
        switch (listMode) {
            case 2: {
                // use the cached paging state while it is at most 12 hours old
                final long lastUpdated = sharedPrefs.getLong(
                        "pref_key_all_updated", 0);
                // The age is cut to whole hours by integer division, so state 12 h 59 min old
                // counts as 12 and is reused, while 13 h counts as 13 and triggers a fetch; a
                // stored 0 means no update time was saved. Math.abs makes a time ahead of the
                // clock count by its distance as well.
                if (0 != lastUpdated
                        && 12 >=
                        (int) (Math.abs(System.currentTimeMillis() - lastUpdated) / 1000 / 60 / 60)) {
                    pageNo = sharedPrefs.getInt("key_pref_all_pages_current", 1);
                    pageNum = sharedPrefs.getInt("key_pref_all_pages_num", 1);
                } else {
                    // otherwise load again, or show the empty state
                    if (!DialogHelper.checkRequirements(getActivity(),
                            R.string.default_network_connection_error_message, true, false)) {
                        loading = true;
                        SceneLoader.fetchSceneRange(getActivity(), pageNo, 12, loadCallback);
                        // The saved counters are reset to 1 after the fetch has been started with
                        // the current pageNo, so the request uses the old value while later reads
                        // of the preferences see page 1.
                        sharedPrefs.edit()
                                .putInt("key_pref_all_pages_num", 1)
                                .putInt("key_pref_all_pages_current", 1)
                                .commit();
                    } else {
                        showEmptyState((AppUtils.isNetworkAvailable(getActivity())
                                ? EmptyStates.NO_SCENES
                                : EmptyStates.NO_NETWORK),
                                true);
                    }
                }
            }
            break;
            case 5: {
                final long lastUpdated = sharedPrefs.getLong(
                        "key_pref_category_updated_" + categoryKey, 0);
                if (0 != lastUpdated
                        && 12 >=
                        (int) (Math.abs(System.currentTimeMillis() - lastUpdated) / 1000 / 60 / 60)) {
                    pageNo = sharedPrefs.getInt("key_pref_category_pages_current_" + categoryKey, 1);
                    pageNum = sharedPrefs.getInt("key_pref_category_pages_num_" + categoryKey, 1);
                } else {
                    if (!DialogHelper.checkRequirements(getActivity(),
                            R.string.default_network_connection_error_message, true, false)) {
                        loading = true;
                        // Unlike mode 2, modes 5, 6 and 7 leave the saved counters unchanged when
                        // they fetch.
                        SceneLoader.fetchSceneTopic(getActivity(), loadCallback, categoryCode, pageNo);
                    } else {
                        showEmptyState((AppUtils.isNetworkAvailable(getActivity())
                                ? EmptyStates.NO_CATEGORY_SCENES
                                : EmptyStates.NO_NETWORK),
                                true);
                    }
                }
            }
            break;
            case 6: {
                final long lastUpdated = sharedPrefs.getLong(
                        "key_pref_topic_updated_" + categoryKey, 0);
                if (0 != lastUpdated
                        && 12 >=
                        (int) (Math.abs(System.currentTimeMillis() - lastUpdated) / 1000 / 60 / 60)) {
                    // Only pageNum is restored in mode 6; pageNo keeps its value, and the
                    // fetchSceneBySubject call below takes no page.
                    pageNum = sharedPrefs.getInt("key_pref_topic_pages_num_" + categoryKey, 1);
                } else {
                    if (!DialogHelper.checkRequirements(getActivity(),
                            R.string.default_network_connection_error_message, true, false)) {
                        loading = true;
                        SceneLoader.fetchSceneBySubject(getActivity(), loadCallback, categoryCode);
                    } else {
                        showEmptyState((AppUtils.isNetworkAvailable(getActivity())
                                ? EmptyStates.NO_CATEGORY_SCENES
                                : EmptyStates.NO_NETWORK),
                                true);
                    }
                }
            }
            break;
            case 7: {
                final long lastUpdated = sharedPrefs.getLong(
                        "key_pref_designer_updated_" + categoryKey, 0);
                if (0 != lastUpdated
                        && 12 >=
                        (int) (Math.abs(System.currentTimeMillis() - lastUpdated) / 1000 / 60 / 60)) {
                    pageNo = sharedPrefs.getInt("key_pref_designer_pages_current_" + categoryKey, 1);
                    pageNum = sharedPrefs.getInt("key_pref_designer_pages_num_" + categoryKey, 1);
                } else {
                    if (!DialogHelper.checkRequirements(getActivity(),
                            R.string.default_network_connection_error_message, true, false)) {
                        loading = true;
                        SceneLoader.fetchScenePage(getActivity(), loadCallback, categoryCode, pageNo);
                    } else {
                        showEmptyState((AppUtils.isNetworkAvailable(getActivity())
                                ? EmptyStates.NO_CATEGORY_SCENES
                                : EmptyStates.NO_NETWORK),
                                true);
                    }
                }
            }
            break;
        }
    }

    @Override
    protected final void onDataRefreshed() {
        try {
            final SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
                    "default_shared_prefs", Context.MODE_PRIVATE);
            switch (listMode) {
                case 2: {
                        pageNo = sharedPrefs.getInt("key_pref_all_pages_current", 1);
                        pageNum = sharedPrefs.getInt("key_pref_all_pages_num", 1);
                    }
                    break;
                case 5: {
                        pageNo = sharedPrefs.getInt("key_pref_category_pages_current_" + categoryKey, 1);
                        pageNum = sharedPrefs.getInt("key_pref_category_pages_num_" + categoryKey, 1);
                    }
                    break;
                case 6: {
                        pageNum = sharedPrefs.getInt("key_pref_topic_pages_num_" + categoryKey, 1);
                    }
                    break;
                case 7: {
                        pageNo = sharedPrefs.getInt("key_pref_designer_pages_current_" + categoryKey, 1);
                        pageNum = sharedPrefs.getInt("key_pref_designer_pages_num_" + categoryKey, 1);
                    }
                    break;
            }
            if (pageNum > 1) {
                updateFooter();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutResId = getArguments().getInt("layoutResId");
        categoryCode = getArguments().getInt("categoryCode");
        categoryKey = String.valueOf(categoryCode);
        listMode = getArguments().getInt("loaderId");
        onRetry();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Cursor cursor = null;
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Headers are added only when the base class produced a list view.
        if (null != listView) {
            // Mode 7 builds the designer header with a default background and then starts
            // HeaderLoadTask, which later fills the head image, background and intro and makes the
            // layout visible.
            if (7 == listMode) {
                headerLayout = (RelativeLayout) inflater.inflate(R.layout.full_scene_detail_header, null);
                backgroundImage = (ImageView) headerLayout.findViewById(R.id.full_scene_detail_header_background);
                // An OutOfMemoryError from the default background is ignored, so the header is
                // still added, only without that image.
                try {
                    backgroundImage.setImageResource(R.drawable.card_designer_background);
                } catch (OutOfMemoryError e) {
                }
                headImage = (ImageView) headerLayout.findViewById(R.id.full_scene_detail_header_designer_head);
                introText = (TextView) headerLayout.findViewById(R.id.full_scene_detail_header_designer_intro);
                listView.addHeaderView(headerLayout);
                // The task holds this fragment weakly, so it may finish after the fragment is gone
                // without touching it.
                new HeaderLoadTask(this).execute(new Void[0]);
            } else if (6 == listMode) {
                try {
                    cursor = getActivity().getContentResolver()
                            .query(TopicColumns.contentUri,
                                    new String[] { "info" },
                                    "code=?",
                                    new String[] { categoryKey },
                                    null);
                    if (null != cursor && cursor.moveToFirst()) {
                        final String info = cursor.getString(0);
                        if (!TextUtils.isEmpty(info)) {
                            final View headerView = inflater.inflate(R.layout.topic_info_header,
                                    null);
                            ((TextView) headerView.findViewById(R.id.topic_info_header_text))
                                    .setText(info);
                            listView.addHeaderView(headerView);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            }
        }
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Redraws the existing rows each time the fragment resumes, except when listMode is 0 or
        // no adapter exists yet.
        if (0 != listMode && null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }
}
