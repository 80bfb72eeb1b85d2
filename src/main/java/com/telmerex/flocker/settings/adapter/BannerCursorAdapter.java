/*
 * Configures the shared cursor-adapter base for full-width banner rows from the layout
 * banner_item, and loads each row's image from a URL in cursor column 5. The image loader also
 * receives a file path under the label folder of the storage path.
 */
package com.telmerex.flocker.settings.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.lib.adapter.BaseCursorAdapter;
import com.telmerex.lib.log.FileLogger;

public final class BannerCursorAdapter extends BaseCursorAdapter {

    public BannerCursorAdapter(final Activity activity) {
        super(activity);

        itemLayoutRes = R.layout.banner_item;
        Resources resources = activity.getResources();
        // The thumb spans the screen width minus one large_gap. For example, 1080 px with a 32 px
        // gap gives 1048 px, and then (int)(1048 * 0.3314121) = 347 px high.
        thumbWidth = (int) (resources.getDisplayMetrics().widthPixels - resources.
                getDimension(R.dimen.large_gap));
        thumbHeight = (int) (thumbWidth * 0.3314121F);
        itemWidth = thumbWidth;
        itemHeight = thumbHeight;
        imageLoaderSize = R.drawable.banner_bg_default;

        initImageLoader(activity, ((FLockerApp) activity.getApplicationContext()).getLockManager());
    }

    @Override
    protected void initItemView(final View view) {
        BannerCoverHolder holder = new BannerCoverHolder();
        holder.cover = (ImageView) view.findViewById(R.id.banner_cover);
        ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
        params.width = thumbWidth;
        params.height = thumbHeight;
        holder.cover.setLayoutParams(params);
        
        // The row gets the same size as its cover, because itemWidth and itemHeight equal the
        // thumb size.
        view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
        
        view.setTag(holder);
    }

    @Override
    protected void bindItem(final View view, final Context context, final Cursor cursor) {
        BannerCoverHolder holder = (BannerCoverHolder) view.getTag();
        try {
            String url = cursor.getString(5);
            // The last path segment of the URL names the file, and ".jpg" becomes ".jg". For
            // example, "a/b/cover.jpg" is stored at label/cover.jg. A URL without '/' uses the
            // whole string. A null URL throws, and the catch only logs a warning.
            final String parent = url.substring(url.lastIndexOf('/') + 1, url.length());
            String filePath = GlobalParam.getStoragePath() + "/DockLock_Full/label/" 
                    + parent.replace(".jpg", ".jg");
            imageLoader.loadImage(url, holder.cover, filePath);
        } catch (Exception e) {
            FileLogger.warn("FL.App", "Failed to get category icon:" + e.getMessage());
        }
    }
}
