/*
 * Stand-in for the YouMi offer-wall SDK's internal listener list (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.os.df;

import java.util.ArrayList;
import java.util.List;

public class NotifyManager {
	private static final NotifyManager INSTANCE = new NotifyManager();
	private final List<DiyAppNotify> list = new ArrayList<DiyAppNotify>();

	public static NotifyManager getInstance() {
		return INSTANCE;
	}

	public synchronized void register(DiyAppNotify n) {
		list.add(n);
	}

	public synchronized void unregister(DiyAppNotify n) {
		list.remove(n);
	}

	/** state 0: downloaded, 1: installed. */
	public synchronized void notifyState(int id, int state) {
		for (DiyAppNotify n : list) {
			if (state == 0) {
				n.onDownloadSuccess(id);
			} else {
				n.onInstallSuccess(id);
			}
		}
	}
}
