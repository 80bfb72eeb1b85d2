/*
 * Binds a list of screenshot URLs to inflated image rows. The count comes from the list size, and
 * each created row gets a holder that looks up its image view. Binding a position starts an
 * ImageLoadTask that loads that position's URL into the holder's image. The click listener given
 * to the constructor is handed on to every holder.
 */
package com.daldarix.upsdk.adapter;

import android.support.v7.widget.ah;
import android.support.v7.widget.r;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.net.task.ImageLoadTask;

import java.util.List;

public class AppScreenShotsAdapter extends r {
	
	public static interface RecyclerViewOnItemClickListener{
	}
	
	private List<String> screenShotUrls;
	private RecyclerViewOnItemClickListener itemClickListener;
	
	public AppScreenShotsAdapter(List<String> screenShotUrls, RecyclerViewOnItemClickListener itemClickListener) {
		this.screenShotUrls = screenShotUrls;
		this.itemClickListener = itemClickListener;
	}
	
	@Override
	public final int a() {
		// A null list gives a count of zero, so the view shows no rows instead of throwing.
		int count = screenShotUrls != null ? screenShotUrls.size() : 0;
		return count;
	}
	@Override
	public final ah a(ViewGroup parent) {
        View root = View.inflate(parent.getContext(), R.layout.ups_screen_shot_layout, null);
        return new ViewHolder(root, itemClickListener);
	}
	
	@Override
	public final void a(ah viewHolder, int position) {
		
		// The cast relies on every holder being built by the create method above.
		ViewHolder holder = (ViewHolder)viewHolder;
		try {
			// Positions outside 0 to count-1 are skipped, and a null list gives a count of 0, so
			// get is never reached. Any throwable from starting the load is swallowed and the
			// image view is left as it was.
			if (position >= 0 && position < a()) {
				String imageUrl = screenShotUrls.get(position);
				ImageLoadTask task = new ImageLoadTask(imageUrl, holder.imageView);
				task.execute();
			}
		} catch (Throwable e) {
			// 图片加载失败时忽略
		}
	}
	
	static class ViewHolder extends ah {
		
		RecyclerViewOnItemClickListener itemClickListener;
        ImageView imageView;
        
        public ViewHolder(View itemView, RecyclerViewOnItemClickListener itemClickListener) {
            super(itemView);
            this.itemClickListener = itemClickListener;
            imageView = (ImageView) itemView.findViewById(R.id.ups_nwiv_image_view);
            itemView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				c();
    				if (ViewHolder.this.itemClickListener != null) {
    					RecyclerViewOnItemClickListener listener = ViewHolder.this.itemClickListener;
    				}
    			}
    		});
        }
	}
}
