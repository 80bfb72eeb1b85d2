/*
 * Performs one poll request: run posts the cached user id to the probe endpoint through
 * UpsHttpRequestUtils with this task's own Handler, and the handler turns the reply into
 * TaskCallBack calls. Message 200 carries the response body and message 100 signals failure. Each
 * branch of the 200 case schedules a retry; a valid reply supplies the interval, and other replies
 * get a fixed 5 or 10 seconds.
 */
package com.daldarix.upsdk.net.pool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.daldarix.upsdk.net.request.UpsHttpRequestUtils;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class ThreadPoolTask implements Runnable {

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the ThreadPoolTask; that thread needs a Looper, or construction throws.
     */
    static class PointTaskHandler extends Handler {
        final ThreadPoolTask owner;

        private PointTaskHandler(ThreadPoolTask owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 200:
                try {
                    // msg.obj must be non-null, and its string form is taken as the response body.
                    String response = msg.obj.toString();

                    if (TextUtils.isEmpty(response)) {
                        if (owner.callBack != null) {
                            // 失败再来
                            owner.callBack.onRetry(5000);
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code");
                        JSONObject jobj = jsonObject.optJSONObject("data");
                        // For example, {"code":0,"data":{"code":1,"msg":"ok","interval":30}}
                        // reports "ok" and then retries after 30000 ms.
                        if (code == 0 && jobj != null) {
                            int ic = jobj.optInt("code");
                            // Inner code 1 means points were earned; an empty msg skips onSuccess,
                            // but the retry below still runs.
                            if (ic == 1) {
                                String tip = jobj.optString("msg");
                                if (owner.callBack != null && !TextUtils.isEmpty(tip)) {
                                    owner.callBack.onSuccess(tip);
                                }
                            }
                            // A missing interval reads as 0, so the next poll is scheduled right
                            // away.
                            int delay = jobj.optInt("interval");
                            if (owner.callBack != null) {
                                owner.callBack.onRetry(delay * 1000);
                            }
                        } else {
                            if (owner.callBack != null) {
                                // 失败过了一段时间再来
                                owner.callBack.onRetry(10000);
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (owner.callBack != null) {
                        owner.callBack.onRetry(10000);
                    }
                }
                break;
            // Failure is reported once, and this case schedules no retry.
            case 100:

                if (owner.callBack != null) {
                    owner.callBack.onFailure();
                }
                break;
            }
        }
    }

    private Context context;

    /**
     * Package-private so the handler can reach it; when it is null, every reply is ignored.
     */
    TaskCallBack callBack;

    private PointTaskHandler handler;

    public ThreadPoolTask(Context context, TaskCallBack callBack) {
        this.callBack = callBack;
        this.context = context;
        this.handler = new PointTaskHandler(this);
    }

    @Override
    public void run() {
        // Any exception thrown while building or posting the request is caught and dropped, and
        // the callback is not notified.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            // Falls back to an empty user id when none is cached.
            String userId = Proxy_Common_CacheManager.getString(context, "ups_user_id", "");
            params.put("user_id", userId);
            UpsHttpRequestUtils.postRequest(context, "http://api.rewards.example/probe", params, handler);
        } catch (Exception e) {
        }
    }

    /**
     * Callbacks run on the handler's thread: onRetry gets a delay in milliseconds, onSuccess gets
     * the server msg, and onFailure is called on message 100.
     */
    public interface TaskCallBack {
        void onRetry(long period);

        void onSuccess(String tip);

        void onFailure();
    }

}
