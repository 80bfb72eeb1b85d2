/*
 * Wraps a single postRequest call in a Runnable so it can run off the caller's thread, with the
 * supplied handler receiving the result.
 */
package com.daldarix.upsdk.net.request;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.daldarix.upsdk.R;

import java.util.HashMap;

public class UpsHttpRunnableTask implements Runnable {
    private Context context;
    private Handler handler;
    private HashMap<String, String> params;
    private String url;

    public UpsHttpRunnableTask(Context context, final String url, HashMap<String, String> params,
                               Handler handler) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Any exception from the request, such as a timeout or unreachable host, becomes a short
        // time-out toast instead of a handler message, so the handler receives nothing in that
        // case.
        try {
            UpsHttpRequestUtils.postRequest(context, url, params, handler);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.ups_net_time_out), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
