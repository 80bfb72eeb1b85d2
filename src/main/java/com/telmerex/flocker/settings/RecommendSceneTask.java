/*
 * Finds scenes related to the one on the detail page and fills two rows under it: a label row from
 * a designer query run in the background, and a recommend row queried on the UI thread in
 * onPostExecute. Each row shows at most three cells wired to ConvertViewClickListener, and the
 * label row also gets a LabelClickListener. Ids of scenes whose thumbnails could not be bound are
 * joined into one comma list across both rows and passed to SceneLoader.fetchDiySceneByDesigner,
 * whose RecommendCallback refreshes the fragment afterwards. Both onPostExecute and bindScenes
 * first check that the selected page still holds this sceneId, so results for a page that has
 * changed are dropped.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.provider.DesignerContract;
import com.telmerex.flocker.common.provider.ScenesByCategoryColumns;
import com.telmerex.flocker.settings.adapter.SceneViewHolder;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.widget.MyImageView;

import java.lang.ref.WeakReference;

/**
 * 加载并显示该场景的关联场景（标签/推荐）
 */
final class RecommendSceneTask extends TaskExecutor {
    private final int sceneId;
    private final String code;
    /**
     * Package-private so the click listeners and the callback can reach the fragment; it is weak
     * and each get() may return null.
     */
    final WeakReference<OnlineSceneDetailFragment> fragmentRef;

    public RecommendSceneTask(OnlineSceneDetailFragment fragment, int sceneId, String code) {
        super();
        this.sceneId = sceneId;
        this.code = code;
        this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Runs on the worker thread; returns null when the fragment or activity is gone or the query
     * throws, and onPostExecute then skips the label row.
     */
    private Cursor loadLikeScenes() {
        if (fragmentRef != null && fragmentRef.get() != null &&
                fragmentRef.get().getActivity() != null) {
            try {
                if (AppFeatures.debugLog) {
                    FileLogger.debug(OnlineSceneDetailFragment.TAG, "GetLikeScenesTask start:" + code);
                }
                return SceneLoader.queryDesignerScenes(fragmentRef.get().getActivity(), code, sceneId);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Binds up to three cursor rows into the label row (isLabel true) or the recommend row,
     * appends the ids of rows for which bindSceneItem returned false to builder and returns it;
     * the finally block closes the cursor on every path.
     */
    private StringBuilder bindScenes(Cursor cursor, boolean isLabel, StringBuilder builder) {
        try {
            SceneViewHolder holder = (SceneViewHolder) fragmentRef.get().selectedView.getTag();
            // A holder showing another scene means the result is stale, so builder comes back
            // unchanged and nothing is drawn.
            if (holder == null || holder.sceneId != sceneId) {
                return builder;
            }
            Resources res = fragmentRef.get().getResources();
            View labelContainer;
            LinearLayout labelList;
            if (isLabel) {
                labelContainer = holder.labelLayout;
                labelList = (LinearLayout) labelContainer.findViewById(R.id.label_container);
                TextView labelName = (TextView) labelContainer.findViewById(R.id.label_name);
                // The label text comes from the fragment's thumbUrl field and the label id from
                // this task's code.
                final String tagName = fragmentRef.get().thumbUrl;
                ImageView labelImage = (ImageView) labelContainer.findViewById(R.id.label_bg);
                final String labelId = code;
                if (fragmentRef.get().backgroundBlur != null) {
                    Cursor curs = null;
                    try {
                        // Looks up the designer's head_url by code: no row sets the default label
                        // image, while a row with an empty URL leaves the image as it is.
                        curs = fragmentRef.get().getActivity().getContentResolver().query(
                                DesignerContract.contentUri, new String[]{"head_url"},
                                "code=?", new String[]{labelId}, null);
                        if (curs != null && curs.moveToFirst()) {
                            String imgUrl = curs.getString(0);
                            if (!TextUtils.isEmpty(imgUrl)) {
                                // The cache path uses the URL's last path segment, e.g.
                                // .../x/head.jpg maps to DockLock_Full/label/head.jpg.
                                String path = GlobalParam.getStoragePath() + "/DockLock_Full/label/" +
                                        imgUrl.substring(imgUrl.lastIndexOf('/') + 1, imgUrl.length());
                                // The label image is requested square, at the label image
                                // dimension.
                                int imgWidth = fragmentRef.get().getResources().getDimensionPixelOffset(
                                        R.dimen.label_img_width_height);
                                fragmentRef.get().backgroundBlur.loadImage(imgUrl,
                                        labelImage, imgWidth, imgWidth, path,
                                        2131230863);
                            }
                        } else {
                            labelImage.setImageResource(R.drawable.default_label);
                        }
                    } catch (Exception e) {
                        labelImage.setImageResource(R.drawable.default_label);
                    } finally {
                        if (curs != null) {
                            curs.close();
                        }
                    }
                }
                labelContainer.setOnClickListener(new LabelClickListener(this, tagName));
                labelName.setText(tagName);
            } else {
                labelContainer = holder.recommendLayout;
                labelList = (LinearLayout) labelContainer.findViewById(R.id.scene_container);
            }
            labelContainer.setVisibility(View.VISIBLE);
            int sidePadding = fragmentRef.get().getResources().getDimensionPixelSize(R.dimen.margin_3x);
            labelList.setPadding(sidePadding, 0, sidePadding, 0);
            // 清空旧的场景视图
            labelList.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(fragmentRef.get().getActivity());
            // 计算下，然后设置ImageView的宽高
            DisplayMetrics dm = res.getDisplayMetrics();
            // imageWidth subtracts the spacing three times and minWidth once, both then divided by
            // three; e.g. width 1080 and spacing 12 give imageWidth 348 and minWidth 356, so each
            // cell is 8 px wider than its image.
            int imageWidth = (dm.widthPixels - res.getDimensionPixelOffset(R.dimen.spacing_div_x) -
                    2 * res.getDimensionPixelOffset(R.dimen.spacing_div_x)) / 3;
            int minWidth = (dm.widthPixels - res.getDimensionPixelOffset(R.dimen.spacing_div_x)) / 3;
            // Heights use a 1.625 ratio: 348 gives imageHeight 565 (565.5 truncated), and the cell
            // height is 356 * 1.625 minus half the spacing, 578.5 - 6, truncated to 572.
            int imageHeight = (int) ((float) imageWidth * 1.625f);
            int minHeight = (int) ((float) minWidth * 1.625f -
                    res.getDimension(R.dimen.spacing_div_x) / 2);
            int index = 0;
            while (cursor.moveToNext()) {
                // Inflated without a parent, so the layout params can be null and are created when
                // missing.
                View convertView = inflater.inflate(R.layout.scenes_per_category_cell, null);
                ViewGroup.LayoutParams lp = convertView.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                lp.width = minWidth;
                lp.height = minHeight;
                convertView.setLayoutParams(lp);
                // Column 1 is the scene id; it becomes the view tag that ConvertViewClickListener
                // reads.
                final int tempId = cursor.getInt(1);
                // A false return adds the id to the fetch list, comma-separated with no leading
                // comma, e.g. ids 5 then 9 give 5,9.
                if (!bindSceneItem(convertView, cursor, imageWidth, imageHeight)) {
                    if (builder != null) {
                        builder.append("," + tempId);
                    } else {
                        builder = new StringBuilder();
                        builder.append(tempId);
                    }
                }
                convertView.setTag(tempId);
                convertView.setOnClickListener(new ConvertViewClickListener(this));
                labelList.addView(convertView);
                // 只显示前三个
                if (++index > 2) {
                    break;
                }
            }
            return builder;
        } catch (Exception e) {
            e.printStackTrace();
            return builder;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sizes the cell image, hides the state views, sets the name from column 2 and starts loading
     * the thumbnail; returns true only when a thumbnail load was started.
     */
    private boolean bindSceneItem(View v, Cursor cursor, int imageWidth, int imageHeight) {
        MyImageView image = (MyImageView) v.findViewById(R.id.item_image);
        // 处理一下状态
        v.findViewById(R.id.state).setVisibility(View.GONE);
        v.findViewById(R.id.state_shadow).setVisibility(View.GONE);
        // 处理文字
        TextView info = (TextView) v.findViewById(R.id.item_info);
        // 处理图片
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        lp.width = imageWidth;
        lp.height = imageHeight;
        image.setLayoutParams(lp);
        final int tempId = cursor.getInt(1);
        info.setText(cursor.getString(2));
        try {
            if (fragmentRef.get().backgroundBlur != null) {
                // Column 27 holds the thumbnail file name; an empty name shows the default image
                // and returns false.
                final String thumbImgName = cursor.getString(27);
                if (!TextUtils.isEmpty(thumbImgName)) {
                    final String path = GlobalParam.getStoragePath() + "/DockLock_Full/scene_thumb/" +
                            thumbImgName;
                    // backPath points into the scene's own folder, e.g. scene 324 with name t.png
                    // gives DockLock_Full/Scene324/IMAGE/t.png.
                    final String backPath = GlobalParam.getStoragePath() + "/DockLock_Full/Scene" +
                            tempId + "/IMAGE/" + thumbImgName;
                    final String url = cursor.getString(4);
                    if (tempId == 324) {
                        // 场景324读取场景目录下的图片
                        fragmentRef.get().backgroundBlur.loadImage(TextUtils.isEmpty(url) ? Uri.parse(
                                "file://" + backPath) : url, image, backPath);
                    } else {
                        fragmentRef.get().backgroundBlur.loadImage(TextUtils.isEmpty(url) ? Uri.parse(
                                "file://" + path) : url, image, path);
                    }
                    return true;
                } else {
                    image.setImageResource(R.drawable.default_image2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return loadLikeScenes();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // builder stays null until some row lacks a thumbnail; it then gathers ids from the label
        // row first and the recommend row second.
        StringBuilder builder = null;
        Cursor cursor = (Cursor) result;
        try {
            // The footer animation collapses whether or not the result is used; a stale holder
            // closes the cursor and ends here, while an exception in this check is ignored and the
            // checks below decide.
            final SceneViewHolder holder = (SceneViewHolder) fragmentRef.get().selectedView.getTag();
            holder.footerWave.collapse();
            if (holder.sceneId != sceneId) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
        } catch (Exception e) {
        }
        Activity activity;
        // activity is captured inside the condition so the recommend query below can use it.
        if (!isCancelled() && fragmentRef != null && fragmentRef.get() != null &&
                (activity = fragmentRef.get().getActivity()) != null && fragmentRef.get().selectedView != null) {
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    builder = bindScenes(cursor, true, null);
                } else {
                    // Empty cursors are closed here because bindScenes, which would close them, is
                    // not called.
                    cursor.close();
                }
            }
            try {
                // Recommend rows are queried under code recommend_<sceneId>, excluding the scene
                // itself and sorted by scene_state descending.
                cursor = activity.getContentResolver().query(ScenesByCategoryColumns.contentUri, SceneDatabase.sceneColumns,
                        "code=? AND B.scene_id<>?",
                        new String[]{"recommend_" + sceneId,
                                String.valueOf(sceneId)}, "A.scene_state DESC ");
                if (cursor != null) {
                    if (cursor.getCount() != 0) {
                        builder = bindScenes(cursor, false, builder);
                    } else {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                FileLogger.error(OnlineSceneDetailFragment.TAG, "failed to get recommend scene", e);
            }
            // A fetch starts only when some ids lacked thumbnails; its callback then refreshes the
            // fragment's scene info.
            if (builder != null) {
                SceneLoader.fetchDiySceneByDesigner(fragmentRef.get().getActivity(), builder.toString(),
                        new RecommendCallback(this));
            }
        } else if (cursor != null) {
            // A cancelled or detached task still closes the cursor it loaded.
            cursor.close();
        }
    }
}
