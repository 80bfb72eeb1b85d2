/*
 * Binds a list of AppInfo records to rows inflated from app_item, keeping each row's looked-up
 * views in an AppItemHolder stored as the row's tag so reused rows skip the lookups. Each bind
 * sets the title and subtitle and switches the action area by the item's status: a size label, a
 * rotating progress view with a percentage, a pause icon, or a button background. It also loads
 * the icon from its URL, using a file under the storage path as the local copy, and shows a badge
 * picked from ICON_IDS by the numeric remark. The adapter is the click listener of every row's
 * action and retry buttons; both carry the row position in their tag, and onClick forwards it to
 * the ItemActionListener given to setListener.
 */
package com.telmerex.flocker.settings.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.AppInfo;
import com.telmerex.lib.graphics.HttpImageFetcher;
import com.telmerex.lib.widget.RotateImageView;

import java.util.List;

public final class AppItemAdapter extends BaseAdapter implements View.OnClickListener
{
    /**
     * Held by reference, so getCount and getItem always see the caller's current contents.
     */
    private List<AppInfo> items;
    private LayoutInflater inflater;
    private HttpImageFetcher imageLoader;
    private ItemActionListener listener;

    /**
     * Thumbnails are square; both sides come from the settings_library_item_width dimension.
     */
    private int thumbWidth;
    private int thumbHeight;
    
    /**
     * Badge drawables are indexed by remark minus one: remark "1" picks the first entry and "6"
     * the last.
     */
    public static final int[] ICON_IDS = { 
        R.drawable.hot_one_new, 
        R.drawable.hot_two_recommmend,
        R.drawable.hot_three_hot,
        R.drawable.hot_four,
        R.drawable.hot_five,
        R.drawable.hot_six
    };

    public AppItemAdapter(Context context, List<AppInfo> items) {
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getDimension returns pixels as a float; the cast drops the fraction.
        thumbWidth = (int) context.getResources().getDimension(R.dimen.settings_library_item_width);
        thumbHeight = thumbWidth;

        imageLoader = new HttpImageFetcher(context, thumbWidth, thumbHeight);
        imageLoader.setImageSize(R.drawable.app_preview);
        // The application context must be the application class cast here, or this line throws
        // ClassCastException.
        imageLoader.setDisplayOptions(((FLockerApp)context.getApplicationContext()).getLockManager());
    }

    /**
     * With no listener set, taps on row buttons are ignored.
     */
    public final void setListener(final ItemActionListener listener) {
    	this.listener = listener;
    }
    
    public final int getCount() {
        // A null list counts as zero rows.
        return null != items ? items.size() : 0;
    }

    public final Object getItem(int position) {
        // Out-of-range positions and a null list give null instead of throwing; getView then
        // returns the row unbound.
        return (null != items && position >= 0 && position < items.size())
                ? items.get(position) : null;
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        AppItemHolder holder;
        // Only a fresh row is inflated and wired; a recycled view already carries its holder and
        // click listeners.
        if (null == convertView) {
        	holder = new AppItemHolder();
            convertView = inflater.inflate(R.layout.app_item, null);
            // fill the content view
            holder.title = (TextView) convertView.findViewById(R.id.app_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.actionButton = (ImageButton) convertView.findViewById(R.id.apply_btn);
            holder.pauseIcon = (ImageView) convertView.findViewById(R.id.play_icon);
            holder.progressView = (RotateImageView) convertView.findViewById(R.id.progress_indicator);
            holder.percentText = (TextView) convertView.findViewById(R.id.apply_progress);
            holder.retryButton = (Button) convertView.findViewById(R.id.button_right);
            // Listeners are set once per inflated row; the position they report is refreshed
            // through the button tags on every bind.
            holder.retryButton.setOnClickListener(this);
            holder.actionButton.setOnClickListener(this);
            holder.label = (TextView) convertView.findViewById(R.id.apply_label);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.badge = (ImageView) convertView.findViewById(R.id.app_badge);
            convertView.setTag(holder);
        } else {
        	holder = (AppItemHolder) convertView.getTag();
        }
        
        AppInfo info = (AppInfo) getItem(position);
        if (null == info) {
            return convertView;
        }
        
        holder.title.setText(info.getAppName());
        
        // while the item stays in status 2 only the percentage text is refreshed
        boolean shouldUpdate = false;
        try {
        	// The title's tag holds the status of the last full bind; on a fresh row it is null,
        	// so unboxing throws NullPointerException and the catch forces a full update. Example:
        	// last status 2 and now 2, so only the text changes, sort key 45 showing "45%"; now 3,
        	// so the row is redrawn.
        	int lastStatus = (Integer) holder.title.getTag();
        	if (lastStatus == info.getAppStatus() && lastStatus == 2) {
        		holder.percentText.setText(String.valueOf(info.getSortKey()) + "%");
        		shouldUpdate = false;
        	} else {
        		shouldUpdate = true;
        	}
        } catch (NullPointerException ignore) {
        	shouldUpdate = true;
        }
       
        if(shouldUpdate) {
        	// The new status is stored first so the next bind can compare against it.
        	holder.title.setTag(info.getAppStatus());
        	// Every optional view is hidden before the switch, so only the views the current
        	// status turns on stay visible.
        	holder.pauseIcon.setVisibility(View.GONE);
        	holder.percentText.setVisibility(View.GONE);
        	holder.label.setVisibility(View.GONE);
        	holder.progressView.setVisibility(View.GONE);
        	
            // Status 5 and any unlisted value fall to default: the optional views stay hidden and
            // the button keeps whatever background it last had.
            switch(info.getAppStatus()) {
            case 0:
            	holder.label.setText(info.getAppSize());
            	holder.label.setVisibility(View.VISIBLE);
            	holder.actionButton.setBackgroundResource(R.drawable.apply_collect_selecter);
            	break;
            case 1:
            case 2:
            	// Rotation starts only when not already running, so rebinding a row in status 1
            	// does not restart it.
            	if(!holder.progressView.isRotating()) {
                	holder.progressView.startRotate();
                }
            	// The percentage shown is the item's sort key.
            	holder.percentText.setText(String.valueOf(info.getSortKey()) + "%");
        		holder.percentText.setVisibility(View.VISIBLE);
            	holder.progressView.setVisibility(View.VISIBLE);
            	holder.actionButton.setBackgroundColor(FLockerApp.appContext.getResources().getColor(R.color.transparent));
            	break;
            case 3:
            	// Status 3 stops the rotation; the progress view stays hidden from the reset
            	// above.
            	holder.progressView.stopRotate();
            	holder.actionButton.setBackgroundResource(R.drawable.apply_start_selector);
            	break;
            case 4:
            	holder.progressView.stopRotate();
            	// Status 4 keeps the stopped progress view visible alongside the pause icon.
            	holder.pauseIcon.setVisibility(View.VISIBLE);
            	holder.progressView.setVisibility(View.VISIBLE);
            	holder.actionButton.setBackgroundColor(FLockerApp.appContext.getResources().getColor(R.color.transparent));
            	break;
            case 6:
            	holder.actionButton.setBackgroundResource(R.drawable.apply_ok_selecter);
            	break;
            default:
            	break;
            }
        }
        
        holder.subtitle.setText(info.getAppReason());
        // Both buttons carry the current position for onClick, replacing any position from the
        // row's earlier use.
        holder.actionButton.setTag(position);
        holder.retryButton.setTag(position);
        try {
            // URL string of the icon image
            String httpPath = info.getAppIconUrl();
            if (!TextUtils.isEmpty(httpPath)) {
                // The file name is the text after the last slash: "a/b/icon.png" gives "icon.png".
                // Without a slash, lastIndexOf gives -1 and the whole string becomes the name.
                String imageName = httpPath.substring(httpPath.lastIndexOf('/') + 1, httpPath.length());
                // local path
                String filePath = GlobalParam.getStoragePath()
                        + "/DockLock_Full/PopAppImage/"
                        + imageName;
                // The fetcher gets both the URL and the local path for its file.
                imageLoader.loadImage(httpPath, holder.icon, filePath);
            } 
        } catch (Exception e) {
            // Any failure while building the path or loading is logged at debug level, and the
            // rest of the row is still bound.
            Log.d("FL.App", "Failed to get icon", e);
        }
        
        String remark = info.getAppRemark();
        int id;
        if(!TextUtils.isEmpty(remark)) {
        	try {
        		// Example: remark "3" parses to 3 and selects ICON_IDS[2]; a non-number or a value
        		// outside 1 to 6 throws, and the catch hides the badge.
        		id = Integer.parseInt(remark);
        		holder.badge.setImageResource(ICON_IDS[id-1]);
            	holder.badge.setVisibility(View.VISIBLE);
        	} catch(Exception ignore) {
        		holder.badge.setVisibility(View.GONE);
        	}
        } else {
        	holder.badge.setVisibility(View.GONE);
        }
        
        return convertView;
    }

	@Override
	public final void onClick(View view) {
		// The tag is the Integer position set in getView.
		Integer index = (Integer) view.getTag();
		if(listener != null) {
			// The retry button maps to onItemButtonClicked; the action button and any other view
			// map to onItemClicked.
			if(view.getId() == R.id.button_right) {
				listener.onItemButtonClicked(index);
			} else {
				listener.onItemClicked(index);
			}
		}
	}
}
