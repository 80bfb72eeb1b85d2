/*
 * Lazily created singleton that runs submitted HTTP tasks on a fixed pool of five threads.
 */
package com.daldarix.upsdk.net;

import android.content.Context;

import com.daldarix.upsdk.net.request.UpsHttpRunnableTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpsHttpManager {
	private ExecutorService executor = Executors.newFixedThreadPool(5);
	private static Context context;
	private static UpsHttpManager instance;

	private UpsHttpManager() {

	}

	public static UpsHttpManager getInstance(Context context) {
		// The static context is overwritten on every call, even when the instance already exists,
		// so it holds the latest caller's context.
		UpsHttpManager.context = context;
		if (instance == null) {
			instance = new UpsHttpManager();
		}
		return instance;
	}
	public final void execute(UpsHttpRunnableTask callbackTask) {
		this.executor.submit(callbackTask);
	}
}
