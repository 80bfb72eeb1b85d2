/*
 * Lists ZhuanTaskObject tasks as rows with an icon, a name, a description and a label whose
 * content depends on sign mode. updateTasks replaces the whole list and the mode together, then
 * tells the view to redraw. getView reads both on each bind through getTask, which returns null
 * for out-of-range positions. Row views are reused through a holder kept in each view's tag.
 */
package com.daldarix.upsdk.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.net.NetWorkImageView;
import com.daldarix.upsdk.tasks.ZhuanTaskObject;
import com.daldarix.upsdk.utils.UPSUtils;

import java.util.ArrayList;

public class UpsTaskListAdapter extends BaseAdapter {

	/**
	 * The field is assigned only here and later cleared and refilled, so getCount is 0 until the
	 * first update.
	 */
	private ArrayList<ZhuanTaskObject> tasks = new ArrayList<ZhuanTaskObject>();

	private boolean signMode;

	private Context context;

	public UpsTaskListAdapter(Context context, boolean signMode) {
		this.context = context;
		this.signMode = signMode;
	}

	/**
	 * The lookup is bounds-checked, so position -1 or position size returns null instead of
	 * throwing.
	 */
	public final ZhuanTaskObject getTask(int position) {
		ZhuanTaskObject task = null;
		if (tasks != null && position >= 0 && position < tasks.size()) {
			task = tasks.get(position);
		}

		return task;
	}

	/**
	 * ts must be non-null because addAll reads it. Its elements are copied into the adapter's own
	 * list, so later changes to ts do not change the rows.
	 */
	public final void updateTasks(ArrayList<ZhuanTaskObject> ts, boolean signMode) {
		tasks.clear();
		tasks.addAll(ts);

		this.signMode = signMode;
		// This is called after both the list and the mode are set, so the redraw sees the new
		// state of both.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return tasks != null ? tasks.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return getTask(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.ups_item_list_task, null);

			holder = new ViewHolder();
			holder.icon = (NetWorkImageView) convertView.findViewById(R.id.iv_task_icon);
			holder.appName = (TextView) convertView.findViewById(R.id.tv_task_appname);
			holder.description = (TextView) convertView.findViewById(R.id.tv_task_description);
			holder.diamond = (TextView) convertView.findViewById(R.id.tv_task_diamond);
			holder.status = (TextView) convertView.findViewById(R.id.tv_task_status);
			holder.steps = (TextView) convertView.findViewById(R.id.tv_task_steps);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ZhuanTaskObject task = getTask(position);
		if (task != null) {
			holder.appName.setText(task.getName());

			holder.icon.loadImage(task.getIconUrl());

			// In sign mode, the description is the task description and the label is the fixed
			// sign-in text. Otherwise, the description is the setup tips and the label is
			// UPSUtils.formatAmount of the points with 元 appended.
			if (signMode) {
				holder.description.setText(Html.fromHtml(task.getTaskDesc()));
				holder.diamond.setText("签到");
			} else {
				holder.description.setText(Html.fromHtml(task.getSetupTips()));
				holder.diamond.setText(UPSUtils.formatAmount(task.getPoints()) + "元");
			}

		}

		return convertView;
	}

	static class ViewHolder {
		NetWorkImageView icon;
		TextView appName;
		TextView description;
		TextView diamond;
		TextView status;
		TextView steps;
	}
}
