/*
 * Runs on its own thread: it spins, yielding the CPU, until 1200 ms of wall-clock time have
 * passed, then asks LockscreenActivity to start with a fixed reason; any exception is dropped.
 */
package com.telmerex.flocker.lockscreen;

final class DelayedOppoApplyRunnable implements Runnable {
	final StartLockService service;

	DelayedOppoApplyRunnable(StartLockService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		try {
			long start = System.currentTimeMillis();
			while (System.currentTimeMillis() - start < 1200) {
				Thread.yield();
			}
			LockscreenActivity.startWithReason(service.getApplicationContext(), "oppo_apply");
		} catch (Exception e) {
			// Do nothing
		}
	}
}
