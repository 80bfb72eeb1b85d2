/*
 * Static scheduling point for two jobs: a repeating reapp task that leads to position requests,
 * and file downloads whose results go to per-tag callbacks. Downloads share one queue and one
 * result listener, RequestResultDispatcher, which reads pendingCallbacks. Position requests go
 * through a single PositionRequester field, so a busy requester blocks new ones.
 */
package com.brilezo.lock.sync;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.log.PackageUtils;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.MultiDownManager;
import com.brilezo.lock.download.ProgressCallback;
import com.brilezo.lock.download.TaskCallback;
import com.brilezo.lock.task.ScheduledTask;
import com.brilezo.lock.task.TaskManager;
import com.brilezo.lock.prefs.ReappStore;

import java.util.HashMap;

public final class TaskScheduler {
	private static PositionCallback positionCallback;
	
	private static PositionRequester positionRequester;
	
	private static MultiDownManager taskQueue = new MultiDownManager();

	/**
	 * Keyed by request tag; enqueuing a second request with the same tag replaces the earlier
	 * callback.
	 */
	static HashMap<String, DownloadResultCallback> pendingCallbacks = new HashMap<String, DownloadResultCallback>();
	
	private static ProgressCallback noopListener = new NoopProgressListener();
	
	public static TaskCallback resultListener = new RequestResultDispatcher();
	
	public static void scheduleReappRequest() {
		// 如果任务存在，则不处理
		if (TaskManager.getInstance().findTask("task_request_reapp_data") != null) {
			return;
		}
		ScheduledTask scheduledTask = new ScheduledTask("task_request_reapp_data");
		scheduledTask.setRepeating(true);
		ReappStore reappStore = new ReappStore(FLockerApp.appContext);
		long lastRequestTime = reappStore.getLastRequestTime();
		reappStore.flush();
		
		scheduledTask.setIntervalHours(48);// 48小时
		// Example: if getIntervalMillis gives 172,800,000 (48 hours) and the last request was 40
		// hours ago, the delay is 28,800 seconds; past 48 hours it is 0.
		if(lastRequestTime > 0){
			/*根据上次请求时间计算剩余延迟*/
			long interval = scheduledTask.getIntervalMillis()-(System.currentTimeMillis() - lastRequestTime);
			scheduledTask.setDelaySeconds((int)((interval>=0?interval:0)/1000));
		}else{
			/*首次需要加一些随机处理*/
			scheduledTask.setDelaySeconds(90 + PackageUtils.randomInt(300));
		}
		scheduledTask.save();
		TaskManager.getInstance().addTask(scheduledTask, new ReappTaskCallback());
	}
	
	public static void setPositionCallback(PositionCallback positionCallback) {
		TaskScheduler.positionCallback = positionCallback;
	}

	public static void enqueueRequest(String url, String filePath, final int taskId, final String tag, final DownloadResultCallback callback) {
		DownloadRequest request = new DownloadRequest();
		request.filePath = filePath;
		request.key = url;
		request.maxTries = 2;
		request.taskId = taskId;
		request.tag = tag;
		request.listener = noopListener;
		// Registering before addTask puts the callback in place before the queue can report the
		// request.
		if(pendingCallbacks != null){
			pendingCallbacks.put(tag, callback);
		}
		taskQueue.addTask(request);
		taskQueue.setListener(resultListener);
		taskQueue.startDownloading();
	}

	public static void requestPosition(){
		if(positionRequester == null || !positionRequester.isBusy()){
			try {
				// The requester keeps the callback set at this moment, so a later
				// setPositionCallback reaches only the next requester; exceptions here are
				// dropped.
				positionRequester = new PositionRequester(positionCallback);
				if(GlobalParam.mainPool != null){
					GlobalParam.mainPool.submit(null, null, positionRequester);
				}
			} catch (Exception e) {
			}
		}
	}
}
