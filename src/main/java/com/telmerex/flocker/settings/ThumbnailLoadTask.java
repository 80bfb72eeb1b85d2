/*
 * Prepares and shows the topic thumbnails of TypedScenesFragment in two phases. doInBackground
 * refreshes the topic table through SceneLoader, then for each topic row tries to make the
 * thumbnail file present locally, decodes it and stores the drawable under its URL in the
 * application's drawable store. It returns true only when that pass completes. onPostExecute then
 * places the stored drawables into the fragment's headerView (position 0) and footerView2
 * (position -1), using up to five image slots per container. The fragment is held weakly and
 * checked before each phase.
 */
package com.telmerex.flocker.settings;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.provider.TopicColumns;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.graphics.DisplayOptions;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.net.FileDownloader;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Loading the thumbnails of different kind label.
 * Task is used to do loading jobs.
 */
final class ThumbnailLoadTask extends TaskExecutor {
    /**
     * Weak reference to the fragment, checked before each phase; TopicLabelClickListener also
     * reads it at click time.
     */
    final WeakReference<TypedScenesFragment> fragmentRef;

    public ThumbnailLoadTask(final TypedScenesFragment parent) {
        fragmentRef = new WeakReference<TypedScenesFragment>(parent);
    }

    /**
     * The first argument is passed to refreshTopics as its flag, using false when the array or
     * that element is null. Returns false when the fragment is gone, refreshTopics returns false,
     * the query gives no cursor or an exception is thrown; a row that fails to download or decode
     * is skipped without changing the result.
     */
    private Boolean loadThumbnails(Boolean... requireRefresh) {
        if (null != fragmentRef && null != fragmentRef.get()) {
            if (SceneLoader.refreshTopics(fragmentRef.get().getActivity(),
                    ((null != requireRefresh) && (null != requireRefresh[0])) ? requireRefresh[0] : false)) {
                Cursor cursor = null;
                try {
                    cursor = fragmentRef.get().getActivity().getContentResolver()
                            .query(TopicColumns.contentUri, null, null, null, null);
                    if (null != cursor) {
                        DisplayOptions displayOptions = ((FLockerApp) fragmentRef.get().getActivity().
                                getApplicationContext())
                                .getLockManager();
                        Resources res = fragmentRef.get().getResources();
                        while (cursor.moveToNext()) {
                            String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                            // Same local path rule as HeaderLoadTask: the URL's last segment under
                            // the label folder, with ".jpg" turned into ".jg" and an old file
                            // renamed to match.
                            String localThumb = GlobalParam.getStoragePath()
                                        + "/DockLock_Full/label/"
                                            + thumb.substring(thumb.lastIndexOf('/') + 1, thumb.length());
                            if (localThumb.contains(".jpg")) {
                                File oldFile = new File(localThumb);
                                localThumb = localThumb.replace(".jpg", ".jg");
                                if (oldFile.exists()) {
                                    oldFile.renameTo(new File(localThumb));
                                }
                            }
                            if (!new File(localThumb).exists()) {
                                // A failed download skips only this row, so its thumbnail stays
                                // out of the store and its slot is not filled later.
                                if (!FileDownloader.download(FLockerApp.appContext, thumb, localThumb,
                                        30000, 60000)) {
                                    continue;
                                }
                            }
                            // Drawables here are keyed by the thumbnail URL, not the local path,
                            // and bindThumbnails looks them up by the same URL; an entry already
                            // present is not decoded again.
                            if (null != displayOptions.get(thumb)) {
                                continue;
                            }
                            try {
                                Bitmap bm = BitmapFactory.decodeFile(localThumb);
                                // A recycled bitmap is not stored, and an OutOfMemoryError skips
                                // this row only.
                                if (null != bm && !bm.isRecycled()) {
                                    displayOptions.put(thumb, new BitmapDrawable(res, bm));
                                }
                            } catch (OutOfMemoryError e) {
                                continue;
                            }
                        }
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    FileLogger.error("FL.App", "failed to load topic bitmap", e);
                    return false;
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            } else {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills one container from the topic rows of the given position, ordered by time_sensitive and
     * then type, both descending. All five image views start hidden, and a view becomes visible
     * only after it has a drawable, so rows whose thumbnail was not stored are passed over without
     * using a slot.
     */
    private void bindThumbnails(View container, int position) {
        if (null != container) {
            final ImageView itemOne = (ImageView) container.findViewById(R.id.typed_category_item_image_one);
            itemOne.setVisibility(View.GONE);
            final ImageView itemTwo = (ImageView) container.findViewById(R.id.typed_category_item_image_two);
            itemTwo.setVisibility(View.GONE);
            final ImageView itemThree = (ImageView) container.findViewById(R.id.typed_category_item_image_three);
            itemThree.setVisibility(View.GONE);
            final ImageView itemFour = (ImageView) container.findViewById(R.id.typed_category_item_image_four);
            itemFour.setVisibility(View.GONE);
            final ImageView itemFive = (ImageView) container.findViewById(R.id.typed_category_item_image_five);
            itemFive.setVisibility(View.GONE);
            Cursor cursor = null;
            try {
                cursor = fragmentRef.get().getActivity().getContentResolver()
                        .query(TopicColumns.contentUri,
                                null,
                                "position=?",
                                new String[] { String.valueOf(position) },
                                "time_sensitive DESC, type DESC ");
                DisplayOptions displayOptions = ((FLockerApp) fragmentRef.get().getActivity().
                        getApplicationContext())
                        .getLockManager();
                Resources res = fragmentRef.get().getResources();
                // Small slots split the screen width, minus 2.5 margins, in two and keep a 340:205
                // proportion, e.g. a 1080 px screen with a 16 px margin gives (1080 - 40) / 2 =
                // 520 by 313 px.
                int thumbWidthSmall = (int) (res.getDisplayMetrics().widthPixels - 2.5 *
                        res.getDimension(R.dimen.typed_category_item_image_margin))
                        / 2;
                int thumbHeightSmall = (int) (thumbWidthSmall * 205.0f / 340.0f);
                // The large slot spans the width minus padding on both sides at 694:205, e.g. 1080
                // px with 16 px padding gives 1048 by 309 px.
                int thumbWidthLarge = (int) (res.getDisplayMetrics().widthPixels -
                        2 * res.getDimension(R.dimen.typed_category_item_image_large_padding));
                int thumbHeightLarge = (int) (thumbWidthLarge * 205.0f / 694.0f);
                // Index of the next small slot, 0 to 3; once it passes 3 the loop ends.
                int count = 0;
                while (cursor.moveToNext()) {
                    final int type = cursor.getInt(cursor.getColumnIndex("type"));
                    // Only the first type-1 row that has a drawable takes the large fifth slot;
                    // later type-1 rows are skipped once that slot is visible.
                    if (type == 1 && itemFive.getVisibility() == View.VISIBLE) {
                        continue;
                    }
                    final int code = cursor.getInt(cursor.getColumnIndex("code"));
                    final String name = cursor.getString(cursor.getColumnIndex("name"));
                    final String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                    ImageView item = null;
                    if (type == 1) {
                        item = itemFive;
                    } else {
                        switch (count) {
                            case 0:
                                item = itemOne;
                                break;
                            case 1:
                                item = itemTwo;
                                break;
                            case 2:
                                item = itemThree;
                                break;
                            case 3:
                                item = itemFour;
                                break;
                        }
                    }
                    // Checked before the listener is attached, so a row without a stored drawable
                    // leaves its slot and count unchanged.
                    BitmapDrawable bitmapDrawable = displayOptions.get(thumb);
                    if (null == bitmapDrawable) {
                        continue;
                    }
                    item.setOnClickListener(new TopicLabelClickListener(this, code, name));
                    ViewGroup.LayoutParams params = item.getLayoutParams();
                    params.width = (type == 1) ? thumbWidthLarge : thumbWidthSmall;
                    params.height = (type == 1) ? thumbHeightLarge : thumbHeightSmall;
                    item.setImageDrawable(bitmapDrawable);
                    item.setLayoutParams(params);
                    if (type == 1) {
                        item.setVisibility(View.VISIBLE);
                        // After a large thumbnail, small ones continue in slots three and four,
                        // e.g. rows large, A, B put A in three and B in four, show both, and stop
                        // with count 4.
                        count = 2;
                    } else {
                        // small thumbnails are shown in pairs
                        if (count == 1 || count == 3) {
                            (count == 1 ? itemOne : itemThree).setVisibility(View.VISIBLE);
                            (count == 1 ? itemTwo : itemFour).setVisibility(View.VISIBLE);
                        }
                        // A first slot without a partner stays hidden, e.g. a single small row
                        // sets slot one's image but never makes it visible.
                        count++;
                    }
                    if (count > 3) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The execute arguments are cast to Boolean[], so the task must be started with Boolean
        // arguments or none.
        return loadThumbnails((Boolean[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Boolean shouldBind = (Boolean) result;
        if (!isCancelled()) {
            if (null != fragmentRef.get() && null != fragmentRef.get().getActivity()) {
                // Binding happens only when the background pass returned true and storage is
                // available, and it runs here on the UI thread because it changes views.
                if (null != shouldBind && shouldBind && FlockerUtils.isStorageAvailable()) {
                    bindThumbnails(fragmentRef.get().headerView, 0);
                    bindThumbnails(fragmentRef.get().footerView2, -1);
                }
            }
        }
    }
}
