/*
 * Stand-in for the YouMi offer-wall SDK's internal offer states (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.os.df;

import java.util.HashMap;
import java.util.Map;

public class AppStateManager {
	private static final AppStateManager INSTANCE = new AppStateManager();
	private final Map<String, String> ids = new HashMap<String, String>();
	private final Map<String, Integer> states = new HashMap<String, Integer>();

	public static AppStateManager getInstance() {
		return INSTANCE;
	}

	public synchronized String resolveId(String packageName) {
		return ids.get(packageName);
	}

	public synchronized void bindPackage(String packageName, String id) {
		ids.put(packageName, id);
	}

	private synchronized void set(String id, String what, int v) {
		states.put(id + what, v);
	}

	private synchronized int get(String id, String what) {
		Integer v = states.get(id + what);
		return v == null ? 0 : v;
	}

	public void setDownloadState(String id, int v) { set(id, "d", v); }

	public void setInstallState(String id, int v) { set(id, "i", v); }

	public void setCompleted(String id, int v) { set(id, "c", v); }

	public void setNotCompleted(String id, int v) { set(id, "n", v); }

	public int getFrontInnerState(String id) { return get(id, "fi"); }

	public int getBackgroundInnerState(String id) { return get(id, "bi"); }

	public int getFrontInstallState(String id) { return get(id, "i"); }

	public int getBackgroundInstallState(String id) { return get(id, "d"); }
}
