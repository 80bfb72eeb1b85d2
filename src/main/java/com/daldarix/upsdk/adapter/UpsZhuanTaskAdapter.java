/*
 * Lists ZhuanTaskExtend steps as single-text rows. Each row is an HTML line with a numbered name
 * and a colored amount in yuan. Row views are recycled through a holder kept in each view's tag.
 */
package com.daldarix.upsdk.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.tasks.ZhuanTaskExtend;
import com.daldarix.upsdk.utils.common.TextStringUtils;

import java.util.ArrayList;

public class UpsZhuanTaskAdapter extends BaseAdapter {

	private ArrayList<ZhuanTaskExtend> tasks;
	private Context context;

	public UpsZhuanTaskAdapter(ArrayList<ZhuanTaskExtend> datas, Context context) {
		this.tasks = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count allows a null list, but getItem and getView index the list directly.
		return tasks != null ? tasks.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.ups_list_item_task_steps, null);
			holder.adText = (TextView) convertView.findViewById(R.id.tv_task_steps_adtext);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ZhuanTaskExtend task = tasks.get(position);
		
		String strAdName = task.getName();
		// For example, the third row (position 2) with name A and amount 5 becomes "（3） A  "
		// followed by "5元" colored #E75735 by toColoredHtml. The whole string is then parsed by
		// Html.fromHtml, so markup in a name is parsed too.
		String textStep = TextStringUtils.toColoredHtml(task.getAmount() + "元", "#E75735");
		Spanned text = Html.fromHtml("（" + (position + 1 ) + "） " + strAdName + "  " + textStep);
		holder.adText.setText(text);
		
		return convertView;
	}

	static class ViewHolder {
		TextView adText;
	}
}
