package com.brilezo.lock.task;

import android.os.SystemClock;

/**
 * A named piece of timed work kept by {@link TaskManager}.
 * <p>
 * Times run on {@link SystemClock#elapsedRealtime()}, which counts on through deep sleep and is not
 * moved when the user sets the clock.
 * <p>
 * The setters only describe the task; {@link #save()} arms it, so that it first comes due once the
 * initial delay has passed from that moment. A repeating task then runs every interval until it is
 * cancelled. A task that does not repeat runs once, or up to its maximum number of tries, one
 * interval apart, when a maximum is set; its callback cancels it once the work has succeeded.
 */
public abstract class Task {
	/** One hour, the interval of a task that sets none. */
	static final long DEFAULT_INTERVAL = 60L * 60 * 1000;

	private final String name;
	boolean repeating;
	long delayMillis;
	long intervalMillis = DEFAULT_INTERVAL;
	int maxRetries = 1;
	int runCount;
	long nextRunTime = -1;
	boolean cancelled;

	protected Task(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setRepeating(boolean repeating) {
		this.repeating = repeating;
	}

	/**
	 * Seconds from {@link #save()} to the first run.
	 */
	public void setDelaySeconds(int seconds) {
		delayMillis = seconds * 1000L;
	}

	public void setDelayMinutes(int minutes) {
		delayMillis = minutes * 60L * 1000;
	}

	/**
	 * The first run comes on the next pass of the manager.
	 */
	public void startImmediately() {
		delayMillis = 0;
	}

	public void setIntervalMillis(long millis) {
		intervalMillis = millis;
	}

	public void setIntervalMinutes(int minutes) {
		intervalMillis = minutes * 60L * 1000;
	}

	public void setIntervalHours(int hours) {
		intervalMillis = hours * 60L * 60 * 1000;
	}

	public long getIntervalMillis() {
		return intervalMillis;
	}

	/**
	 * Most runs of a task that does not repeat.
	 */
	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	/**
	 * Forget the runs made so far and take the task out of the cancelled state.
	 */
	public void reset() {
		runCount = 0;
		cancelled = false;
	}

	/**
	 * Arm the task: its next run comes when the delay has passed from now.
	 */
	public void save() {
		cancelled = false;
		nextRunTime = SystemClock.elapsedRealtime() + delayMillis;
	}

	/**
	 * Stop the task; it runs no more and leaves the manager.
	 */
	public void cancel() {
		cancelled = true;
		TaskManager.getInstance().forget(this);
	}

	/**
	 * Whether the task is to run at the given time.
	 */
	boolean isDue(long now) {
		return !cancelled && nextRunTime >= 0 && now >= nextRunTime;
	}

	/**
	 * Counts a run made at the given time and works out the next one.
	 * 
	 * @return false when the task has no more runs
	 */
	abstract boolean advance(long now);
}
