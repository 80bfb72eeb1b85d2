package com.brilezo.lock.sync;

public interface ResultCallback2 {
	public void onResult(boolean success, int taskId, String filePath);
}
