/*
 * Configures the shared cursor-adapter base for a two-column grid of category covers from the
 * layout category_item. Each row's image is loaded from cursor column 3, and the file path under
 * the label folder of the storage path is built the same way as for banners.
 */
package com.telmerex.flocker.settings.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.lib.adapter.BaseCursorAdapter;
import com.telmerex.lib.log.FileLogger;

public final class CategoryCursorAdapter extends BaseCursorAdapter {

    public CategoryCursorAdapter(final Activity activity) {
        super(activity);

        itemLayoutRes = R.layout.category_item;
        Resources resources = activity.getResources();
        // Half of the screen width after 2.5 large_gaps is taken out. With 1080 px and a 32 px gap
        // that is (1080 - 80) / 2 = 500 px wide, and (int)(500 * 0.6103896) = 305 px high.
        thumbWidth = (int) ((resources.getDisplayMetrics().widthPixels
                - 2.5 * resources.getDimension(R.dimen.large_gap)) / 2);
        thumbHeight = (int) (thumbWidth * 0.61038960f);
        // The item cell is half of the width minus one gap. With the same numbers that is 524 px
        // wide and (int)(524 * 0.6103896) = 319 px high, a little larger than the thumb.
        itemWidth = (int) ((resources.getDisplayMetrics().widthPixels
                - resources.getDimension(R.dimen.large_gap)) / 2);
        itemHeight = (int) (itemWidth * 0.61038960f);
        imageLoaderSize = R.drawable.category_icon_default;

        initImageLoader(activity, ((FLockerApp) activity.getApplicationContext()).getLockManager());
    }

    @Override
    protected void initItemView(final View view) {
        CategoryCoverHolder holder = new CategoryCoverHolder();
        holder.cover = (ImageView) view.findViewById(R.id.category_cover);
        ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
        params.width = thumbWidth;
        params.height = thumbHeight;
        holder.cover.setLayoutParams(params);
        view.setTag(holder);
    }

    @Override
    protected void bindItem(final View view, final Context context, final Cursor cursor) {
        CategoryCoverHolder holder = (CategoryCoverHolder) view.getTag();
        try {
            String url = cursor.getString(3);
            // The image is stored under the URL's last segment with ".jpg" replaced by ".jg". A
            // null URL throws, and the catch only logs it.
            final String parent = url.substring(url.lastIndexOf('/') + 1, url.length());
            String filePath = GlobalParam.getStoragePath() + "/DockLock_Full/label/" 
                    + parent.replace(".jpg", ".jg");
            imageLoader.loadImage(url, holder.cover, filePath);
        } catch (Exception e) {
            FileLogger.warn("FL.App", "Failed to get category icon:" + e.getMessage());
        }
    }
}
