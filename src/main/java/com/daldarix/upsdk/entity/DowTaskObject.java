/*
 * Serializable holder for one integer task id, which stays 0 until set.
 */
package com.daldarix.upsdk.entity;

import java.io.Serializable;

public class DowTaskObject implements Serializable {

	private int taskId;

	public final int getTaskId() {
		return taskId;
	}

	public final void setTaskId(int taskId) {
		this.taskId = taskId;
	}

}
