package com.brilezo.lock.sync;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the worker threads of {@link SceneLoader}'s executor, numbered in the order they start.
 */
final class SceneThreadFactory implements ThreadFactory {
	private final AtomicInteger count = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, "SceneLoader #" + count.getAndIncrement());
	}
}
