/* Stand-in for the Domob "DOW" offer wall's task lists (an ad service): it offers no tasks. */
package com.daldarix.upsdk.tasks;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DowOfferWall {
	private static DowOfferWall instance;

	public static synchronized DowOfferWall getInstance(Context context) {
		if (instance == null) {
			instance = new DowOfferWall();
		}
		return instance;
	}

	public List<Map<String, Object>> fetchNormalList() {
		return new ArrayList<Map<String, Object>>();
	}

	public List<Map<String, Object>> fetchExtendList() {
		return new ArrayList<Map<String, Object>>();
	}
}
