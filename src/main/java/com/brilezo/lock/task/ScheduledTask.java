package com.brilezo.lock.task;

/**
 * A task that runs on the clock: after its delay, then every interval while it repeats or has
 * tries left.
 */
public class ScheduledTask extends Task {

	public ScheduledTask(String name) {
		super(name);
	}

	@Override
	boolean advance(long now) {
		runCount++;
		if (cancelled || (!repeating && runCount >= maxRetries)) {
			return false;
		}
		nextRunTime = now + intervalMillis;
		return true;
	}
}
