/*
 * Fetches the widget category list on a background thread, handing HttpSender a
 * WidgetCategoryListListener bound to this object as the result callback. start2 launches a thread
 * only when a listener is set and no run is in progress. The volatile running flag is cleared once
 * the HTTP call returns or throws.
 */
package com.brilezo.lock.diy;

import com.brilezo.lock.sync.HttpSender;
import com.brilezo.lock.sync.ResultCallback;
import com.telmerex.locker.api.dtd.diy.GetWidgetCategoryListResult;

public final class DiyCategoryRequest implements Runnable {
	private volatile boolean running;
	boolean finished;
	WidgetCategoryCallback listener;
	private ResultCallback callback = new WidgetCategoryListListener(this);

	public final void clearListener() {
		this.listener = null;
	}

	public final void setListener(WidgetCategoryCallback listener) {
		this.listener = listener;
	}

	public final synchronized void start2() {
		if (this.listener != null && !this.running) {
			this.running = true;
			this.finished = false;
			new Thread(this, "DiyCategoryRequest").start();
		}
	}

	@Override
	public final void run() {
		this.running = true;
		try {
			HttpSender.getDiyCategories(this.callback, GetWidgetCategoryListResult.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.running = false;
	}

}
