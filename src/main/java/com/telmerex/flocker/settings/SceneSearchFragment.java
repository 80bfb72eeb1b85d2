/*
 * List fragment that searches scenes by keyword through a CursorLoader and opens the detail
 * activity for a picked row. search stores the keyword and restarts the loader, createLoader
 * builds a LIKE query from that keyword, and onLoadComplete gathers the ids of matches whose
 * column 4 is empty and asks SceneLoader to fetch them. The loader id and row layout travel in the
 * arguments bundle and are read back in onCreate.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.brilezo.lock.sync.SceneLoader;

/**
 * 场景搜索
 */
public final class SceneSearchFragment extends BaseListFragment {
    private String searchKeyword;

    /**
     * Puts loader id 8 and the scene_cell layout into the arguments, which onCreate reads back.
     */
    public static SceneSearchFragment newInstance() {
        SceneSearchFragment fragment = new SceneSearchFragment();
        final Bundle args = new Bundle(2);
        args.putInt("loaderId", 8);
        args.putInt("layoutResId", R.layout.scene_cell);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final Loader<Cursor> createLoader(int id) {
        // Wrapping in % matches the keyword anywhere in the name, label or author name; a null
        // keyword turns into the text %null%.
        final String keyword = "%" + searchKeyword + "%";
        // Scene id 1 is excluded from the results.
        return new CursorLoader(getActivity(), NewSceneContract.contentUri,
                SceneDatabase.sceneColumns,
                "(scene_name_cn LIKE ? OR scene_label LIKE ? OR scene_author_name LIKE ?) AND scene_id<>?",
                new String[]{keyword, keyword, keyword, "1"}, null);
    }

    @Override
    protected final void onDataLoaded(Cursor cursor) {
        // Expects the cursor to be on the picked row already; column 1 is the scene id, and the
        // list mode and keyword go along as extras.
        startActivity(new Intent(getActivity(), SceneDetailActivity.class)
                .putExtra("cursorType", listMode)
                .putExtra("sceneId", cursor.getInt(1))
                .putExtra("search_name", searchKeyword));
    }

    @Override
    public final void onLoadComplete(Loader<Cursor> loader, Cursor data) {
        super.onLoadComplete(loader, data);
        // 更新搜索得到的场景
        try {
            // moveToNext from the start position lands on the first row, so an empty result does
            // nothing.
            if (data != null && data.moveToNext()) {
                StringBuilder builder = null;
                while (!data.isAfterLast()) {
                    // Only rows with an empty column 4 are collected, e.g. ids 5 and 9 give 5,9.
                    if (TextUtils.isEmpty(data.getString(4))) {
                        if (builder == null) {
                            builder = new StringBuilder();
                        } else {
                            builder.append(",");
                        }
                        builder.append(data.getInt(1));
                    }
                    data.moveToNext();
                }
                if (builder != null) {
                    // Passing no listener means nothing is refreshed here when the fetch ends.
                    SceneLoader.fetchDiySceneByDesigner(getActivity(), builder.toString(), null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进行场景搜索(已经作为异步进行了)
     *
     * @param name 搜索名称
     */
    public final void search(String name) {
        searchKeyword = name;
        restartLoader();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutResId = getArguments().getInt("layoutResId");
        // listMode receives the loader id, which onDataLoaded later passes on as cursorType.
        listMode = getArguments().getInt("loaderId");
        onRetry();
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        // Bridges the raw loader callback by casting and forwarding to onLoadComplete.
        onLoadComplete((Loader<Cursor>) loader, (Cursor) data);
    }
}
