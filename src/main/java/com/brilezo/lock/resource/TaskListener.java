package com.brilezo.lock.resource;

/**
 * Told by a {@link ResourceTask} when its work has ended, so that the next queued task can start.
 */
public interface TaskListener {
    void onTaskFinished(ResourceTask task);
}
