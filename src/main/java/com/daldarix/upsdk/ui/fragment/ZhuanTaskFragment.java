package com.daldarix.upsdk.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.adapter.UpsTaskListAdapter;
import com.daldarix.upsdk.tasks.ZhuanTaskLoadManager;
import com.daldarix.upsdk.tasks.ZhuanTaskObject;
import com.daldarix.upsdk.ui.UpsDayTaskActivity;
import com.daldarix.upsdk.ui.UpsTaskDetailActivity;
import com.daldarix.upsdk.utils.UpsLogger;

import java.util.ArrayList;

/**
 * One tab of the task list. Argument "key_task_type": 1 lists all tasks (a touch opens the
 * task's detail), 2 lists the daily sign tasks (a touch opens the day-task page). The tasks are
 * loaded off the UI thread.
 */
public class ZhuanTaskFragment extends Fragment implements AdapterView.OnItemClickListener {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private UpsTaskListAdapter adapter;
	private boolean signMode;

	public ZhuanTaskFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		signMode = getArguments() != null && getArguments().getInt("key_task_type", 1) == 2;
		ListView list = new ListView(getActivity());
		list.setId(R.id.ups_lv_task_list);
		adapter = new UpsTaskListAdapter(getActivity(), signMode);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		load(getActivity().getApplicationContext());
		return list;
	}

	private void load(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<ZhuanTaskObject> tasks = null;
				try {
					ZhuanTaskLoadManager manager = ZhuanTaskLoadManager.getInstance(context);
					tasks = new ArrayList<ZhuanTaskObject>(signMode ? manager.loadExecutableTasks() : manager.loadTasks());
				} catch (Exception e) {
					UpsLogger.error("ups_task", "load tasks", e);
				}
				final ArrayList<ZhuanTaskObject> result = tasks;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null) {
							return;
						}
						if (result == null) {
							Toast.makeText(getActivity(), R.string.ups_net_data_exception, Toast.LENGTH_SHORT).show();
						} else {
							adapter.updateTasks(result, signMode);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), signMode ? UpsDayTaskActivity.class : UpsTaskDetailActivity.class);
		intent.putExtra("task_object", adapter.getTask(position));
		startActivity(intent);
	}
}
