/*
 * Drives a repeating poll for earned points. start builds one ThreadPoolTask and submits it
 * through the PointTaskList, and the task's handler reports back through the TaskCallBack methods.
 * Each onRetry schedules a PointTimerTask that resubmits the same task after the delay and raises
 * the counter i by one. onSuccess passes the server's tip to the UPS listener and then parses the
 * tip as JSON to post a status-bar notification that opens UpsMainActivity.
 */
package com.daldarix.upsdk.net.pool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.daldarix.upsdk.UPS;
import com.daldarix.upsdk.UPSListener;
import com.daldarix.upsdk.UpsMainActivity;
import com.daldarix.upsdk.utils.UpsLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.TimerTask;

/************************************************************
 * 刷取积分任务
 ************************************************************/
public class PointTask implements ThreadPoolTask.TaskCallBack {
	private PointTaskList taskList;
	
	private Context context;
	private ThreadPoolTask task;
	
	/**
	 * Attempt counter: it is 0 on start and goes up by one on each timed resubmit. It is only
	 * stored and is not passed to the request.
	 */
	int i = 0;

	public PointTask(PointTaskList taskList, Context context) {
		this.taskList = taskList;
		this.context = context;
	}

	/**
	 * Reuses the single task built in start, so start must run first; before that, task is null
	 * and PointTaskList.submit drops it.
	 */
	private void submitTask(int i) {
		this.i = i;
		taskList.submit(task);
	}

	/**
	 * 开启任务
	 */
	public final void start() {
		task = new ThreadPoolTask(context, this);
		submitTask(0);
	}

	@Override
	public final void onRetry(long period) {
		// The period is in milliseconds, so a server interval of 30 arrives as 30000 and the next
		// poll is submitted 30 seconds later. A negative period makes Timer.schedule throw
		// IllegalArgumentException.
		taskList.schedule(new PointTimerTask(this), period);
	}

	@Override
	public final void onSuccess(String tip) {
		
		UPS.getInstance();
		//获取监听器
		UPSListener listenter = UPS.getListener();
		// Without a registered listener, neither the message nor the notification is produced.
		if(null != listenter)
		{
			listenter.onMessage(tip);
			
			//以下为内部使用
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				int iconResId = info.applicationInfo.icon;
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(iconResId, "完成任务获取积分", when);

				notification.defaults = Notification.DEFAULT_ALL;
				// 创建一个启动其他Activity的Intent
				Intent notificationIntent = new Intent(context, UpsMainActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notificationIntent.putExtra("ups_main_type", 3001);
				// A data URI that is unique per notification makes each intent differ under
				// Intent.filterEquals, so the PendingIntent is not matched to an earlier one.
				notificationIntent.setData(Uri.parse("custom://" + System.currentTimeMillis()));

				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// 创建并显示通知:
				JSONObject jsonObj = new JSONObject(tip);
				
				// Missing keys read as empty strings through optString, and an empty title falls
				// back to the default title.
				String notifiStr = jsonObj.optString("note");
				String titlestring = jsonObj.optString("title");
				if(TextUtils.isEmpty(titlestring))
				{
					titlestring = "恭喜赚取奖励";
				}
				// 给通知设置标题、内容和点击后的启动Activity等.
				notification.setLatestEventInfo(context, titlestring, notifiStr, contentIntent);
				// The fixed id 1000 means each new success replaces the previous notification
				// instead of adding another.
				notificationManager.notify(1000, notification);
			} catch (PackageManager.NameNotFoundException e) {
				UpsLogger.log("test_notifi", e.toString());
			} catch (JSONException e) {
				// If the tip is not a JSON object, parsing throws here; the error is only logged,
				// so the listener has already received the message but no notification appears.
				UpsLogger.log("test_notifi", e.toString());
			}
		}
	}

	@Override
	public final void onFailure() {
		// Only logs; no retry is scheduled here, so the poll chain ends after a failure.
		UpsLogger.log("test", "PointCallBack failed " + Thread.currentThread());
	}

	static class PointTimerTask extends TimerTask {
		final PointTask owner;

		private PointTimerTask(PointTask owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			// Resubmits the same ThreadPoolTask to the queue, counting one more attempt.
			owner.submitTask(owner.i + 1);
		}
	}
}
