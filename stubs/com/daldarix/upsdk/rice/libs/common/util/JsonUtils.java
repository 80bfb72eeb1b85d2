/*
 * Stand-in for the YouMi offer-wall SDK's internal JSON helpers (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	public static JSONObject parse(String s) {
		try {
			return s == null ? null : new JSONObject(s);
		} catch (JSONException e) {
			return null;
		}
	}

	public static int getInt(JSONObject o, String k, int def) {
		return o == null ? def : o.optInt(k, def);
	}

	public static String getString(JSONObject o, String k, String def) {
		return o == null ? def : o.optString(k, def);
	}

	public static JSONObject getJSONObject(JSONObject o, String k) {
		return o == null ? null : o.optJSONObject(k);
	}

	public static JSONArray getJSONArray(JSONObject o, String k) {
		return o == null ? null : o.optJSONArray(k);
	}
}
