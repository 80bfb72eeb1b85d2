/*
 * Callback a worker thread runs for each task, given its arguments.
 */
package com.brilezo.lock.daemon;

/**
 * 任务处理流程
 * 
 */
public interface TaskHandler {

    void handle(TaskArgs args);
}
