/*
 * Plain holder of label, priority and payload passed to TaskHandler.handle.
 */
package com.brilezo.lock.daemon;

/**
 * 任务参数
 * 
 */
public final class TaskArgs {
    public Object label;

    public int priority;

    public Object payload;

}
