/*
 * Shows MenuItem entries as rows, each with a title and a network-loaded icon. Recycled row views
 * are reused through a holder stored in each view's tag.
 */
package com.daldarix.upsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.entity.MenuItem;
import com.daldarix.upsdk.net.NetWorkImageView;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter{
	
	private ArrayList<MenuItem> items;
	private Context context;
	
	public MenuAdapter(Context context, ArrayList<MenuItem> items){
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// The list is not null-checked, so the constructor needs a non-null list; getItem and
		// getView also index it directly.
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are looked up once. The holder is kept in the tag so
		// recycled rows skip findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.ups_item_menu_layout, null);
			holder.description = (TextView) convertView.findViewById(R.id.ups_tv_menu_desc);
			holder.icon = (NetWorkImageView) convertView.findViewById(R.id.ups_iv_menu_icon);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		MenuItem item = items.get(position);
		
		// For a null entry, the recycled row keeps its previous text and icon.
		if(item != null){
			holder.description.setText(item.getTitle());
			holder.icon.loadImage(item.getUrl());
		}
		return convertView;
	}
	
	static class ViewHolder{
		NetWorkImageView icon;
		TextView description;
	}

}
