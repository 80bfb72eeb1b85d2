/*
 * Binds each cursor row of scene data into an item view whose inner ListView shows a detail
 * header, a comment footer and comment rows from a CommentListAdapter that starts empty.
 * initItemView builds a SceneViewHolder once per new item view and attaches a HeaderScrollListener
 * to it; bindItem fills that holder for each cursor row from fixed column indexes, shared
 * preferences and the inherited image loader. When the thumbnail's image changes,
 * ThumbLoadedListener calls applyBlur, which blurs the thumbnail bitmap once per scene and caches
 * the result in imageCache. Scroll state and the fade threshold live on the adapter and are shared
 * by the scroll listener of every item. Thumbnail and vote clicks are forwarded to listener.
 */
package com.telmerex.flocker.settings.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.brilezo.lock.config.GlobalParam;
import com.telmerex.lib.adapter.BaseCursorAdapter;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.graphics.BitmapUtils;
import com.telmerex.lib.graphics.DisplayOptions;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.lib.widget.MyImageView;
import com.telmerex.lib.widget.WaveFooterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This is a cursor adapter used to show scene items.
 * 
 */
public class SceneCursorAdapter extends BaseCursorAdapter implements OnClickListener {

    public int screenWidth;
    public int screenHeight;
    /**
     * Written by HeaderScrollListener.onScrollStateChanged and read in its onScroll; starting idle
     * means no fade is applied until a scroll begins.
     */
    int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * The application's lock manager, used both as the image loader's cache and directly as a
     * string-keyed BitmapDrawable store for thumbnails and blurs.
     */
    public DisplayOptions imageCache;
    protected Activity activity;

    /** header scroll. */
    public int scrollThreshold;
    /**
     * This is the pixel offset of the first visible child above the list top, last written by
     * HeaderScrollListener.onScroll.
     */
    public int scrollY = 0;
    public SceneActionListener listener;
    /**
     * When true, the fade threshold is the header height dimension instead of 30% of the first
     * child's height.
     */
    public boolean headerMode = false;

    /**
     * The thumbnail area is sized to the full screen, and imageCache must be set before
     * initImageLoader receives it; the loader is started here, so it runs from construction on.
     */
    public SceneCursorAdapter(Activity act) {
        super(act);
        activity = act;
        screenWidth = PackageUtils.getScreenWidth(activity);
        screenHeight = PackageUtils.getScreenHeight(activity);

        thumbWidth = screenWidth;
        thumbHeight = screenHeight;

        imageLoaderSize = R.drawable.ic_department_loading;
        itemLayoutRes = R.layout.scene_list_item;

        // The application context must be an FLockerApp, or this cast throws.
        imageCache = ((FLockerApp) act.getApplicationContext()).getLockManager();
        initImageLoader(act, imageCache);
        imageLoader.start();
    }

    /**
     * Keeps the view's colour states but replaces their alpha, where 0 makes the text invisible
     * and 255 makes it opaque.
     */
    protected static void setTextAlpha(TextView view, int alpha) {
        view.setTextColor(view.getTextColors().withAlpha(alpha));
    }

    @Override
    protected final void initItemView(View view) {
        SceneViewHolder holder = new SceneViewHolder();
        holder.listView = (ListView) view.findViewById(R.id.lv_content_detail_root);

        holder.headerView = (LinearLayout) inflater.inflate(R.layout.theme_detail_header_for_android_n, null);
        holder.authorView = (TextView) holder.headerView.findViewById(R.id.tv_scene_detail_author);
        holder.timeView = (TextView) holder.headerView.findViewById(R.id.tv_scene_detail_time);
        holder.descriptionView = (TextView) holder.headerView.findViewById(R.id.tv_scene_detail_description);
        holder.commentCountView = (TextView) holder.headerView.findViewById(R.id.tv_scene_detail_comment_count);
        holder.sizeView = (TextView) holder.headerView.findViewById(R.id.tv_scene_detail_size);
        holder.thumbView = (MyImageView) holder.headerView.findViewById(R.id.iv_scene_detail_thumb);
        holder.voteView = (TextView) holder.headerView.findViewById(R.id.tv_scene_detail_vote);
        holder.downloadCountView = (TextView) holder.headerView.findViewById(R.id.tv_scene_detail_download_count);
        holder.nameView = (TextView) holder.headerView.findViewById(R.id.tv_scene_detail_name);
        holder.blurView = (ImageView) holder.headerView.findViewById(R.id.iv_scene_detail_header_blur);
        // Shown by DIY scene pages only.
        holder.shareCodeText = (TextView) holder.headerView.findViewById(R.id.tv_scene_detail_share_code);
        holder.rankView = (TextView) holder.headerView.findViewById(R.id.tv_scene_detail_resolution);
        holder.playIcon = holder.headerView.findViewById(R.id.iv_scene_detail_play);
        holder.rankIcon = holder.headerView.findViewById(R.id.iv_scene_detail_rank);
        holder.tagView = holder.headerView.findViewById(R.id.iv_scene_detail_tag);

        // The thumbnail and blur views get the same size, so the blur overlay covers the thumbnail
        // exactly.
        LayoutParams param = holder.thumbView.getLayoutParams();
        param.width = thumbWidth;
        param.height = thumbHeight;
        holder.thumbView.setLayoutParams(param);

        param = holder.blurView.getLayoutParams();
        param.width = thumbWidth;
        param.height = thumbHeight;
        holder.blurView.setLayoutParams(param);

        // Header and footer are added before setAdapter, because ListView on older platforms
        // rejects addHeaderView after an adapter is set.
        holder.listView.addHeaderView(holder.headerView);

        LinearLayout footer = (LinearLayout) inflater.inflate(R.layout.scene_detail_footer, null);
        holder.commentButton = (Button) footer.findViewById(R.id.bt_scene_detail_go_to_comment);
        holder.footerDivider = (View) footer.findViewById(R.id.v_scene_detail_divider);
        holder.footerLine = (View) footer.findViewById(R.id.v_scene_detail_line_);
        holder.footerWave = (WaveFooterView) footer.findViewById(R.id.v_scene_detail_wave);
        holder.footerWave.expand();

        holder.listView.addFooterView(footer);

        // The inner list starts with an empty comment list, which CommentListAdapter.getComments
        // exposes.
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        holder.commentAdapter = new CommentListAdapter(activity, data);
        holder.listView.setAdapter(holder.commentAdapter);

        // Each item gets its own listener, but all of them write the adapter's shared scroll
        // fields.
        holder.listView.setOnScrollListener(new HeaderScrollListener(this, holder));

        view.setTag(holder);
    }

    /**
     * For name "57" the cache key is "blur_bmp_57". Once a blur is cached, later calls for the
     * same name reuse it without looking at the image again.
     */
    protected final void applyBlur(String name, ImageView image, ImageView blur) {
        String key = "blur_bmp_" + name;

        BitmapDrawable cache = imageCache.get(key);
        if (null == cache) {
            if (AppFeatures.debugLog) {
                FileLogger.debug("FL.Core", "ready to blur");
            }

            Drawable draw = image.getDrawable();
            Bitmap blurBmp = null;

            // Only a BitmapDrawable, or a TransitionDrawable whose second layer is a
            // BitmapDrawable, yields a source bitmap.
            if (draw instanceof BitmapDrawable) {
                if (AppFeatures.debugLog) {
                    FileLogger.debug("FL.Core", "start blur BitmapDrawable");
                }
                blurBmp = ((BitmapDrawable) draw).getBitmap();
            } else if (draw instanceof TransitionDrawable) {
                if (AppFeatures.debugLog) {
                    FileLogger.debug("FL.Core", "start blur TransitionDrawable");
                }
                draw = ((TransitionDrawable) draw).getDrawable(1);
                blurBmp = ((BitmapDrawable) draw).getBitmap();
            }

            try {
                blurBmp = BitmapUtils.blurDownsampled(blurBmp, true);
            } catch (java.lang.OutOfMemoryError oom) {
                FileLogger.error("FL.Core", "failed to blur sceneImage");
                blurBmp = null;
            }

            // A recycled bitmap is not cached, so the next call tries again.
            if (blurBmp != null && !blurBmp.isRecycled()) {
                cache = new BitmapDrawable(blurBmp);
                imageCache.put(key, cache);
            }
        }

        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.Core", "blur finish, drawable is null:" + (cache == null));
        }

        // The cached blur is shown darkened by a black filter of alpha 125, about half opacity.
        if (cache != null && blur != null) {
            blur.setImageDrawable(cache);
            blur.setColorFilter(Color.argb(125, 0, 0, 0));
        }
    }

    /**
     * Fills a prebuilt holder for the current cursor row, reading scene fields by fixed column
     * index, so the column order of the scene query must not change.
     */
    @Override
    protected void bindItem(View view, Context context, Cursor cursor) {
        if (cursor != null) {
            SceneViewHolder holder = (SceneViewHolder) view.getTag();
            holder.thumbView.setOnClickListener(this);
            holder.voteView.setOnClickListener(this);

            // Clearing the thumbnail stops a recycled item from showing the previous scene while
            // the new image loads.
            holder.thumbView.setImageDrawable(null);
            int sceneId = SceneDatabase.getSceneId(cursor);

            holder.sceneId = sceneId;

            // CommentClickListener reads this Integer tag as the scene id, and a new listener is
            // attached on every bind.
            holder.commentButton.setTag(sceneId);
            holder.commentButton.setOnClickListener(new CommentClickListener(this));

            // These texts start fully transparent; HeaderScrollListener fades them in as the inner
            // list scrolls.
            setTextAlpha(holder.authorView, 0);
            setTextAlpha(holder.sizeView, 0);
            setTextAlpha(holder.timeView, 0);
            setTextAlpha(holder.commentCountView, 0);

            String author = cursor.getString(14);
            // The literal text "null" counts as no author, and the upload time is shown only when
            // an author is shown.
            if (!TextUtils.isEmpty(author) && !"null".equals(author)) {
                holder.authorView.setVisibility(View.VISIBLE);
                holder.authorView.setText(activity.getString(R.string.label_scene_detail_author, author));

                long updateTime = SceneDatabase.getSceneUpdateTime(cursor);
                String date = SceneDatabase.formatDate(updateTime);

                holder.timeView.setVisibility(View.VISIBLE);
                Resources r = activity.getResources();
                holder.timeView.setText(r.getString(R.string.scene_detail_upload_time, date));
            } else {
                holder.authorView.setVisibility(View.GONE);
                holder.timeView.setVisibility(View.GONE);
            }

            String content = null;

            try {
                content = cursor.getString(10);
                if (!TextUtils.isEmpty(content)) {
                    // Literal "/r/n" text in the description is turned into real line breaks.
                    if (content.contains("/r/n")) {
                        content = content.replace("/r/n", "\r\n");
                    }
                    holder.descriptionView.setText(content);
                    if (holder.descriptionView.getVisibility() != View.VISIBLE) {
                        holder.descriptionView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.descriptionView.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
            }
            holder.commentCountView.setText(activity.getResources().getString(R.string.scene_detail_comment_count,
                    cursor.getInt(16)));
            if (holder.commentCountView.getVisibility() != View.VISIBLE) {
                holder.commentCountView.setVisibility(View.VISIBLE);
            }
            holder.sizeView.setText(activity.getResources().getString(R.string.scene_detail_size,
                    FileUtils.formatSize(cursor.getInt(13))));
            if (holder.sizeView.getVisibility() != View.VISIBLE) {
                holder.sizeView.setVisibility(View.VISIBLE);
            }

            // Votes are stored per scene, so scene 57 reads "key_pref_votes_numbers_57" and
            // "key_pref_is_vote_57", with defaults 0 and false.
            SharedPreferences settings = context.getSharedPreferences("default_shared_prefs",
                    Context.MODE_PRIVATE);
            int voteCount = settings.getInt("key_pref_votes_numbers_" + sceneId, 0);
            boolean isVote = settings.getBoolean("key_pref_is_vote_" + sceneId, false);

            holder.voteView.setText(String.valueOf(voteCount));
            holder.voteView.setBackgroundResource(isVote ? R.drawable.btn_good_pressed
                    : R.drawable.btn_good_normal);

            // Without an image loader, no listener, thumbnail or blur work is done.
            if (imageLoader != null) {
                // When the thumbnail's image changes, this listener triggers applyBlur for this
                // scene.
                holder.thumbView.setOnImageChangedListener(new ThumbLoadedListener(this, sceneId, holder));

                BitmapDrawable primary = null;

                // The cache key comes from the URL in column 4 if present; otherwise scene id 324
                // uses an asset key, and other scenes use the column-27 file under scene_thumb,
                // remapped into the scene's own folder for that one file name. With scene 57, file
                // "a.png" and no URL, the key is storage path +
                // "/DockLock_Full/scene_thumb/a.png_detail".
                if (!TextUtils.isEmpty(cursor.getString(27))) {
                    String thumb = GlobalParam.getStoragePath() + "/DockLock_Full/scene_thumb/"
                            + cursor.getString(27);
                    String url = cursor.getString(4);

                    if (TextUtils.isEmpty(url) && sceneId == 324) {
                        primary = imageCache.get("asset:Scene/IMAGE/microSceneIcon.jg"
                                + "_detail");
                    } else if (TextUtils.isEmpty(url)) {
                        if ("microSceneIcon.jg"
                                .equals(cursor.getString(27))) {
                            thumb = GlobalParam.getStoragePath()
                                    + "/DockLock_Full/Scene" + sceneId + "/IMAGE/"
                                    + "microSceneIcon.jg";
                        }
                        primary = imageCache.get(thumb + "_detail");
                    } else {
                        primary = imageCache.get(url + "_detail");
                    }

                    // If the "_detail" entry is missing, the same key without the suffix is tried,
                    // and a hit is wrapped in a new BitmapDrawable over the same bitmap.
                    if (primary == null) {
                        BitmapDrawable backup = null;

                        if (TextUtils.isEmpty(url) && sceneId == 324) {
                            backup = imageCache.get("asset:Scene/IMAGE/microSceneIcon.jg");
                        } else if (TextUtils.isEmpty(url)) {
                            if ("microSceneIcon.jg".equals(cursor
                                    .getString(27))) {
                                thumb = GlobalParam.getStoragePath()
                                        + "/DockLock_Full/Scene" + sceneId + "/IMAGE/"
                                        + "microSceneIcon.jg";
                            }
                            backup = imageCache.get(thumb);
                        } else {
                            backup = imageCache.get(url);
                        }

                        if (backup != null) {
                            primary = new BitmapDrawable(backup.getBitmap());
                        }
                    }
                }

                // The column-28 file, or the URL in column 6 when present, is loaded into
                // thumbView, and the blur view is cleared and tagged first.
                String blur = cursor.getString(28);
                if (!TextUtils.isEmpty(blur)) {
                    blur = GlobalParam.getStoragePath() + "/DockLock_Full/scene_thumb/" + blur;
                    String blurUrl = cursor.getString(6);

                    // Scene id 324 tags the blur view with the bare column-28 name and loads
                    // without the primary drawable.
                    if (sceneId == 324) {
                        holder.blurView.setTag(cursor
                                .getString(28));
                        holder.blurView.setImageDrawable(null);

                        if (TextUtils.isEmpty(blurUrl)) {
                            imageLoader.loadImage("asset:Scene/IMAGE/stage1.jg",
                                    holder.thumbView);
                        } else {
                            imageLoader.loadImage(blurUrl, holder.thumbView, blur);
                        }
                    } else {
                        holder.blurView.setTag(blur);
                        holder.blurView.setImageDrawable(null);

                        if (TextUtils.isEmpty(blurUrl)) {
                            if ("stage1.jg".equals(cursor
                                    .getString(28))) {
                                blur = GlobalParam.getStoragePath()
                                        + "/DockLock_Full/Scene" + sceneId + "/IMAGE/"
                                        + "stage1.jg";
                            }

                            // Without a URL, the local file is loaded through a file URI, and
                            // primary is passed along to the loader.
                            imageLoader.loadImage(Uri.parse("file://" + blur), holder.thumbView,
                                    blur,
                                    primary);
                        } else {
                            imageLoader.loadImage(blurUrl, holder.thumbView, blur, primary);
                        }
                    }

                } else {
                    // With no column-28 name, the cached primary drawable is shown directly, or
                    // the loading icon when there is none.
                    if (primary != null) {
                        holder.thumbView.setImageDrawable(primary);
                    } else {
                        // set loading icon when no scene preview exist.
                        holder.thumbView.setImageResource(imageLoaderSize);
                    }
                }

            }
        }
    }

    @Override
    public int getCount() {
        // A null cursor gives zero items.
        return getCursor() != null ? getCursor().getCount() : 0;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the shared cursor moved to the position, not a copy, so a later getItem call
        // moves it again; out-of-range positions and a missing cursor give null.
        Cursor cur = null;
        if (getCursor() != null && position >= 0 && position < getCursor().getCount()) {
            if (position == 0) {
                getCursor().moveToFirst();
            } else {
                getCursor().moveToPosition(position);
            }
            cur = getCursor();
        }
        return cur;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v instanceof ImageView) {
                listener.onDrawableSelected(((ImageView) v).getDrawable());
            } else {
                listener.onTapped();
            }
        }
    }

}
