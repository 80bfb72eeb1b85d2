/*
 * Abstract Runnable that holds scheduling metadata for a resource task: name, priority, enabled
 * and running flags, start time and level. Subclasses supply execute and doWork. run is not
 * defined here, so a concrete subclass must provide it.
 */
package com.brilezo.lock.resource;

public abstract class ResourceTask implements Runnable {
    protected TaskListener worker = null;
    /**
     * Set to the construction time by default; setStartTime replaces it.
     */
    private long startTime = System.currentTimeMillis();
    private int priority = 0;
    private String name = null;
    private boolean enabled = true;
    private boolean running = false;
    private int level = 5;

    public abstract void execute();

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected abstract void doWork();

    public final void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Returns 0 while not running, otherwise the milliseconds since startTime.
     */
    public final long getElapsedTime() {
        return this.running ? System.currentTimeMillis() - this.startTime : 0L;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isRunning() {
        return this.running;
    }

    /**
     * Level always ends at 9, because the assigned value already lies inside the 1 to 10 bounds.
     */
    public final void clampLevel() {
        int tempLevel = 9;
        this.level = tempLevel;
        if (this.level > 10)
            this.level = 10;
        else if (this.level <= 0)
            this.level = 1;
    }
}
