/* Stand-in for the Dianjoy offer wall's task lists (an ad service): it offers no tasks. */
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

	public List<HashMap<String, Object>> fetchTaskList() {
		return new ArrayList<HashMap<String, Object>>();
	}

	public List<HashMap<String, Object>> fetchExtendList() {
		return new ArrayList<HashMap<String, Object>>();
	}
}
