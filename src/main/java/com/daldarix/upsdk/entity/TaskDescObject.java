/*
 * Holds a status, points value and description with no setters or constructor, shown only through
 * toString.
 */
package com.daldarix.upsdk.entity;

public class TaskDescObject {
    private int status;
    private int points;
    private String desc;

    @Override
    public String toString() {
        return "TaskDescObject [desc=" + desc + ", status=" + status
                + ", points=" + points + "]";
    }
}
