/*
 * Runs a login request for the exchange page on a thread it turns into a Looper thread, so the
 * reply handler and dialogs live on that thread. run prepares the Looper, shows a loading dialog,
 * queues a POST with a DuibaHandler bound to this thread, then blocks in Looper.loop. DuibaHandler
 * closes the loading dialog and reads the JSON reply. It then opens the credit page, shows a
 * dialog asking the user to bind, or shows an error, and quits the loop once no bind dialog is on
 * screen.
 */
package com.daldarix.upsdk.net.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.net.UpsHttpManager;
import com.daldarix.upsdk.net.request.UpsHttpRunnableTask;
import com.daldarix.upsdk.ui.UpsBrowserActivity;
import com.daldarix.upsdk.utils.CreditUtils;
import com.daldarix.upsdk.utils.UpsLogger;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.common.TextStringUtils;
import com.daldarix.upsdk.utils.view.BinderDialog;
import com.daldarix.upsdk.utils.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class DuibaTaskRunnable implements Runnable {

    Context			context;
    Dialog			loadingDialog;
    Dialog			binderDialog;
    private DuibaHandler	handler;

    /**
     * Holds a back reference to its task, set in run before the request is queued, for the context
     * and both dialogs.
     */
    static class DuibaHandler extends Handler {
	DuibaTaskRunnable task;

	@Override
	public void handleMessage(Message msg) {
	    task.loadingDialog.dismiss();

	    switch (msg.what) {
	    case 200:

		try {
		    String resultStr = msg.obj.toString();
		    if (!TextUtils.isEmpty(resultStr)) {
			JSONObject retJsonObject = new JSONObject(resultStr);
			// A code of 0 means success. -1 is only logged, with nothing shown to the user. Any
			// other code toasts the msg inside err.
			int retCode = retJsonObject.optInt("code");
			JSONObject dataJsonObject = retJsonObject.optJSONObject("data");
			// 成功
			if (retCode == 0) {
			    int binded = dataJsonObject.optInt("binded");
			    final String url = dataJsonObject.optString("url");
			    final String title = dataJsonObject.optString("title");

			    // When binded is 0, a bind dialog is shown whose button opens url in
			    // UpsBrowserActivity with the title; any other value opens the credit page
			    // directly.
			    if (binded == 0) {
				// A cached, non-empty tip text overrides the default bind message.
				String bindTip = Proxy_Common_CacheManager.getString(task.context, "user_bindtip", "");
				if (TextStringUtils.isEmpty(bindTip)) {
				    bindTip = task.context.getString(R.string.ups_dialog_binder_body);
				}

				task.binderDialog = new BinderDialog(task.context, new View.OnClickListener() {

				    @Override
				    public void onClick(View v) {
					Intent intent = new Intent(task.context, UpsBrowserActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("url", url);
					task.context.startActivity(intent);
					task.binderDialog.dismiss();
				    }

				}, R.style.ups_exit_dialog, bindTip, "去绑定", "暂不绑定");
				// In this branch the loop keeps running, and dismissing the dialog, by its button
				// or otherwise, is what ends it.
				task.binderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				    @Override
				    public void onDismiss(DialogInterface dialog) {
					getLooper().quit();
				    }

				});
				task.binderDialog.show();
			    } else {
				CreditUtils.openCreditPage(task.context, url, title);
			    }
			}
			// 没有数据
			else if (retCode == -1) {
			    UpsLogger.log("test_duiba", "this is no token..");
			}
			// 错误
			else {
			    String errMesg = retJsonObject.optJSONObject("err").optString("msg");
			    Toast.makeText(task.context, errMesg, Toast.LENGTH_SHORT).show();
			}
		    }
		} catch (JSONException e) {
		    // A body that is not valid JSON is reported with the same toast as a network failure.
		    Toast.makeText(task.context, "网络不佳，请稍后再试！", Toast.LENGTH_SHORT).show();
		}
		break;
	    // what 100 is the non-200 status message sent by UpsHttpRequestUtils.
	    case 100:
		Toast.makeText(task.context, "网络不佳，请稍后再试！", Toast.LENGTH_SHORT).show();
		break;
	    default:
		break;
	    }
	    // the binder dialog, while it shows, keeps this thread's Looper running until it is dismissed
	    if (task.binderDialog == null || !task.binderDialog.isShowing()) {
		getLooper().quit();
	    }
	}
    }

    @Override
    public void run() {
	// Looper.prepare throws if the thread already has a Looper, so each run needs a thread without
	// one. Looper.loop below blocks until the handler quits it.
	Looper.prepare();
	handler = new DuibaHandler();
	// The handler must exist and know its task before the request is queued, because the reply can
	// arrive as soon as execute returns.
	handler.task = this;
	loadingDialog = LoadingDialog.createLoadingDialog(context, "即将进入兑换页面......");
	loadingDialog.show();
	HashMap<String, String> params = new HashMap<String, String>();
	UpsHttpRunnableTask runnableTask = new UpsHttpRunnableTask(context, "http://api.sample-host.example/duiba/login",
		params, handler);
	UpsHttpManager.getInstance(context).execute(runnableTask);
	Looper.loop();
    }

}
