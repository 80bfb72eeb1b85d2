/*
 * Runs a registration request on a thread that gets its own message loop for the length of the
 * call. run() prepares a Looper, shows a loading dialog, hands an HTTP task with an empty
 * parameter map and the handler to UpsHttpManager, then blocks in Looper.loop(). The reply arrives
 * in RegisterHandler, which dismisses the dialog, posts a quit to the run() thread's looper so
 * that thread can return, and then reacts to the message code. A JSON body with code 0 opens
 * UpsBrowserActivity; any other code shows the error message from the body.
 */
package com.daldarix.upsdk.net.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.daldarix.upsdk.net.UpsHttpManager;
import com.daldarix.upsdk.net.request.UpsHttpRunnableTask;
import com.daldarix.upsdk.ui.UpsBrowserActivity;
import com.daldarix.upsdk.utils.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 一键注册
 * 
 */
public class OneKeyRegisterRunnable implements Runnable {
    
    /**
     * Context used for the loading dialog, the HTTP task, the toasts and starting the browser
     * activity.
     */
    Context context;
    
    /**
     * Created with the no-argument Handler constructor during field initialisation, so it is bound
     * to the Looper of the thread that constructs this runnable, not to the Looper that run()
     * prepares; handleMessage therefore runs on the constructing thread.
     */
    private RegisterHandler handler = new RegisterHandler();
    
    Dialog loadingDialog = null;
    
    /**
     * Looper of the thread executing run(); kept so the handler can end that thread's loop once a
     * reply has arrived.
     */
    Looper looper = null;
    
    static class RegisterHandler extends Handler {
        /**
         * Back reference set in run() before the request starts; handleMessage reaches the dialog,
         * looper and context through it.
         */
        OneKeyRegisterRunnable runnable;
        
        @Override
        public void handleMessage(Message msg) {
            runnable.loadingDialog.dismiss();
            
            final Looper looper = runnable.looper;
            // Posting quit() onto the run() thread's own looper makes Looper.loop() in run()
            // return, so the worker thread ends after this reply instead of looping on.
            if (looper != null) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        looper.quit();
                    }
                });
            }
            
            switch (msg.what) {
                // A what of 100 only shows a fixed network toast; no body is read.
                case 100:
                    Toast.makeText(runnable.context, "网络不佳，请稍后再试！", Toast.LENGTH_SHORT).show();
                    
                    break;
                
                case 200:
                    try {
                        // An empty body is ignored, and unparseable JSON is swallowed by the catch
                        // below, so in neither case does the user see anything.
                        String s = msg.obj.toString();
                        
                        if (!TextUtils.isEmpty(s)) {
                            JSONObject jsonObject = new JSONObject(s);
                            
                            // optInt returns 0 when code is missing or not numeric, so a body
                            // without code takes the success branch.
                            int code = jsonObject.optInt("code");
                            
                            JSONObject obj = jsonObject.optJSONObject("data");
                            
                            if (code == 0) {
                                // 注册成功
                                
                                // 启动浏览器
                                Intent intent = new Intent(runnable.context, UpsBrowserActivity.class);
                                
                                intent.putExtra("title", "");
                                intent.putExtra("url", "");
                                
                                runnable.context.startActivity(intent);
                                
                            } else {
                                JSONObject err = jsonObject.optJSONObject("err");
                                
                                // The toast text is the msg field of the err object in the
                                // response.
                                String msgString = err.optString("msg");
                                
                                Toast.makeText(runnable.context, msgString, Toast.LENGTH_SHORT).show();
                                
                            }
                            
                        }
                        
                    }
                    catch (JSONException e) {
                    }
                    break;
            }
            
        }
    }
    
    @Override
    public void run() {
        // Looper.prepare() must precede Looper.loop() and throws if this thread already has a
        // looper.
        Looper.prepare();
        looper = Looper.myLooper();
        // Set before the request is sent so the handler can reach this instance when the reply
        // comes back.
        handler.runnable = this;
        
        // 默认显示loading
        loadingDialog = LoadingDialog.createLoadingDialog(context, "数据请求中......");
        
        loadingDialog.show();
        
        HashMap<String, String> param = new HashMap<String, String>();
        
        UpsHttpRunnableTask task = new UpsHttpRunnableTask(context,
            "http://api.service.example/user/register", param, handler);
        
        // 开始请求
        UpsHttpManager.getInstance(context).execute(task);
        
        // Blocks this thread until the handler posts quit() to this looper after a reply.
        Looper.loop();
    }
}
