/*
 * Stand-in for the Dianjoy offer wall's task lists (an ad service). It offers no ads: only one
 * plain sample task (the free sample app the server stand-in serves), so the SDK's task screens
 * have something to list.
 */
package com.daldarix.upsdk.tasks;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DianjoyOfferWall {
	private static DianjoyOfferWall instance;

	public static synchronized DianjoyOfferWall getInstance(Context context) {
		if (instance == null) {
			instance = new DianjoyOfferWall();
		}
		return instance;
	}

	private static HashMap<String, Object> sample(int taskType) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("task_id", "1");
		m.put("task_type", String.valueOf(taskType));
		m.put("icon", "http://res.example/locker/app/com.example.notes.png");
		m.put("thumbnail", "http://res.example/locker/app/com.example.notes.png");
		m.put("text", "Open Notes");
		m.put("pack_name", "com.example.notes");
		m.put("name", "Notes");
		m.put("size", "1M");
		m.put("number", "0");
		m.put("description", "A sample app.");
		m.put("setup_tips", "Install and open it.");
		m.put("tasks", "[{\"name\":\"Open it\",\"step_rmb\":0}]");
		return m;
	}

	/** The normal tasks: one sample. */
	public List<HashMap<String, Object>> fetchTaskList() {
		List<HashMap<String, Object>> l = new ArrayList<HashMap<String, Object>>();
		l.add(sample(0));
		return l;
	}

	/** The daily (sign) tasks: one sample. */
	public List<HashMap<String, Object>> fetchExtendList() {
		List<HashMap<String, Object>> l = new ArrayList<HashMap<String, Object>>();
		l.add(sample(1));
		return l;
	}
}
