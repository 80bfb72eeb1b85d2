/*
 * Binds one DIY scene row per cursor position into a SceneViewHolder. It sets comment, share-code
 * and vote views, author, update time, description, size, resolution and download count, then
 * starts a thumbnail load. Before the load it sets a DiyImageCallback, so applyBlur runs on the
 * same holder once the image arrives. Every optional field is shown or hidden on each bind, which
 * keeps recycled rows from showing stale values.
 */
package com.telmerex.flocker.settings.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.log.PackageUtils;

public final class DiyCommentCursorAdapter extends SceneCursorAdapter {

    /**
     * Measured once in the constructor. Each row's rh value is compared with it to pick the
     * resolution text color.
     */
    private int screenWidth = 0;
    /**
     * When true, the resolution label is always hidden, whatever the row's rh value.
     */
    private boolean hideRank = true;

    public DiyCommentCursorAdapter(final Activity activity, final boolean hide) {
        super(activity);

        headerMode = true;
        screenWidth = PackageUtils.getScreenWidth(activity);
        hideRank = hide;
    }

    @Override
    protected void bindItem(final View view, final Context context, final Cursor cursor) {
        // With a null cursor the method binds nothing, and the row keeps what it showed before.
        if (cursor != null) {
            SceneViewHolder holder = (SceneViewHolder) view.getTag();
            // The code is kept on the holder because the remote thumbnail file name and
            // DiyImageCallback's applyBlur call both read it later.
            holder.code = cursor.getString(cursor.getColumnIndex("code"));
            String shareCode = cursor.getString(cursor.getColumnIndex("share_code"));
            // With a share code, the share view's tag carries it to DiyCommentClickListener. The
            // vote button reflects key_pref_is_diy_vote_<code> in default_shared_prefs. Without a
            // share code, all three views are hidden.
            if (!TextUtils.isEmpty(shareCode)) {
                holder.commentButton.setTag(shareCode);
                holder.commentButton.setOnClickListener(
                        new DiyCommentClickListener(this));
                holder.commentButton.setVisibility(View.VISIBLE);
                holder.shareCodeText.setVisibility(View.VISIBLE);
                holder.shareCodeText.setText(context.getString(
                        R.string.action_share_code, shareCode));
                boolean voted = context.getSharedPreferences(
                        "default_shared_prefs", Context.MODE_PRIVATE).getBoolean(
                        "key_pref_is_diy_vote_" + shareCode, false);
                holder.voteView.setBackgroundResource(voted ? R.drawable.image_voted_bg
                        : R.drawable.image_vote_bg);
                // Vote clicks and thumbnail clicks are handled by the adapter itself as the click
                // listener.
                holder.voteView.setOnClickListener(this);
                holder.voteView.setVisibility(View.VISIBLE);
            } else {
                holder.commentButton.setVisibility(View.GONE);
                holder.shareCodeText.setVisibility(View.GONE);
                holder.voteView.setVisibility(View.GONE);
            }
            
            // The placeholder is set first, so a recycled row does not show the previous scene's
            // image while the new one loads.
            holder.thumbView.setImageResource(R.drawable.preview_default);
            holder.thumbView.setOnClickListener(this);
            holder.playIcon.setVisibility(View.GONE);
            holder.rankIcon.setVisibility(View.GONE);
            holder.tagView.setVisibility(View.GONE);
            setTextAlpha(holder.authorView, 0);
            setTextAlpha(holder.sizeView, 0);
            setTextAlpha(holder.timeView, 0);
            setTextAlpha(holder.downloadCountView, 0);
            
            // The author falls back first to the stored user name and then to the default_username
            // string, when each earlier value is empty.
            String vendor = cursor.getString(cursor.getColumnIndex("author"));
            if (TextUtils.isEmpty(vendor)) {
                vendor = FlockerPreferences.getUserName();
                if (TextUtils.isEmpty(vendor)) {
                    vendor = activity.getString(R.string.default_username);
                }
            }
            holder.authorView.setText(activity.getString(R.string.action_author, vendor));
            if (holder.authorView.getVisibility() != View.VISIBLE) {
                holder.authorView.setVisibility(View.VISIBLE);
            }
            
            // An updateTime of 0 or 1 counts as "no date" and hides the time view. Any other value
            // is formatted by SceneDatabase.formatDate.
            long date = cursor.getLong(cursor.getColumnIndex("updateTime"));
            if (date == 0 || date == 1) {
                holder.timeView.setVisibility(View.GONE);
            } else {
                String dateString = SceneDatabase.formatDate(date);
                Resources resources = activity.getResources();
                holder.timeView.setText(resources.getString(R.string.action_update_time,
                        dateString));
                if (holder.timeView.getVisibility() != View.VISIBLE) {
                    holder.timeView.setVisibility(View.VISIBLE);
                }
            }
            
            String descs = cursor.getString(cursor.getColumnIndex("description"));
            if (!TextUtils.isEmpty(descs)) {
                // The stored text uses the literal sequence "/r/n" with forward slashes. It is
                // replaced by a real CRLF, so "a/r/nb" shows as two lines.
                if (descs.contains("/r/n")) {
                    descs = descs.replace("/r/n", "\r\n");
                }
                
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(descs);
            } else {
                holder.descriptionView.setVisibility(View.GONE);
            }
            
            // A resSize of 0 hides the size view. Otherwise FileUtils.formatSize formats the size.
            int size = cursor.getInt(cursor.getColumnIndex("resSize"));
            if (size == 0) {
                holder.sizeView.setVisibility(View.GONE);
            } else {
                Resources resources = activity.getResources();
                String sizeString = FileUtils.formatSize(size);
                holder.sizeView.setText(resources.getString(R.string.action_file_size,sizeString));
                holder.sizeView.setVisibility(View.VISIBLE);
            }
            
            int resolutionHorizontal = cursor.getInt(cursor.getColumnIndex("rh"));
            int resolutionVertical = cursor.getInt(cursor.getColumnIndex("rv"));
            if (resolutionHorizontal == 0 || hideRank) {
                holder.rankView.setVisibility(View.GONE);
            } else {
                //拼接分辨率
                holder.rankView.setText(context.getString(R.string.format_resolution,
                        resolutionHorizontal, resolutionVertical));
                // Colors follow rh: equal to screenWidth gives the matched color, wider gives
                // text_rank_bg, narrower gives the no-match color. With a 1080 px screen, rh 1440
                // is text_rank_bg and rh 720 is no-match.
                Resources res = context.getResources();
                if (screenWidth == resolutionHorizontal) {
                    holder.rankView.setTextColor(res.getColor(R.color.text_rank_bg_matched));
                } else if (resolutionHorizontal > screenWidth) {
                    holder.rankView.setTextColor(res.getColor(R.color.text_rank_bg));
                } else {
                    holder.rankView.setTextColor(res.getColor(R.color.text_rank_bg_nomatch));
                }
                
                holder.rankView.setVisibility(View.VISIBLE);
            }
            
            // A down_people count of 0 hides the download count view.
            long downloadCount = cursor.getLong(cursor.getColumnIndex("down_people"));
            if (downloadCount == 0) {
                holder.downloadCountView.setVisibility(View.GONE);
            } else {
                holder.downloadCountView.setText(activity.getResources().getString(
                        R.string.action_download_times, downloadCount));
                holder.downloadCountView.setVisibility(View.VISIBLE);
            }
            
            // Without an image loader no thumbnail load starts, and the placeholder set above
            // stays.
            if(imageLoader != null){
                String previewUrl = null;
                String fpath = null;
                // The listener is attached before loadImage, so the callback is in place when the
                // image finishes loading.
                holder.thumbView.setOnImageLoadedListener(new DiyImageCallback(this, holder));

                // A local full_img_path is used before the remote thumb_url. If both are empty, no
                // load starts.
                fpath = cursor.getString(cursor.getColumnIndex("full_img_path"));
                if (!TextUtils.isEmpty(fpath)) {
                    fpath = ScapeDiyController.getCurAbsolutePath(fpath);
                    // blurView's tag holds the local file path of the shown image, and it is
                    // passed on to applyBlur.
                    holder.blurView.setTag(fpath);
                    // The same file URI also forms the cache key removed next. The key is the URI
                    // text followed by thumbWidth, "*" and thumbHeight, for example ending in
                    // "300*500".
                    Uri uri = Uri.parse("file://" + fpath);
                    // drop the cached thumbnail of this file before loading it again
                    imageCache.removeFromCache((uri.toString()
                            + String.valueOf(thumbWidth) + "*" + String.valueOf(thumbHeight)));
                    imageLoader.loadImage(uri, holder.thumbView, thumbWidth, thumbHeight, fpath,
                            R.drawable.preview_default);
                } else {
                    // The remote thumbnail is kept locally as diy_thumb/<code>.jg. blurView's tag
                    // points there, so applyBlur gets that path.
                    previewUrl = cursor.getString(cursor.getColumnIndex("thumb_url"));
                    if (!TextUtils.isEmpty(previewUrl)) {
                        fpath = GlobalParam.getStoragePath() +
                                "/DockLock_Full/diy_thumb/" + holder.code + ".jg";
                        holder.blurView.setTag(fpath);
                        imageLoader.loadImage(previewUrl, holder.thumbView, thumbWidth, thumbHeight, fpath,
                                R.drawable.preview_default);
                    }
                }
            }
        }
    }
}
