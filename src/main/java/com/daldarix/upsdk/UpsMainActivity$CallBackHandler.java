/*
 * Receives the reply of the HomeRunnable started by message 3001. Code 100 shows the network
 * toast. Code 200 runs the full parseHomeJson and then UPSUtils.onHomeLoaded, which is skipped
 * when parsing throws a JSONException.
 */
package com.daldarix.upsdk;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.daldarix.upsdk.utils.UPSUtils;

import org.json.JSONException;

class UpsMainActivity$CallBackHandler extends Handler {
    final UpsMainActivity activity;

    UpsMainActivity$CallBackHandler(UpsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                Toast.makeText(activity, activity.getString(R.string.ups_net_check_network), Toast.LENGTH_SHORT).show();
                break;
            case 200://再次更新数据
                try {
                    UpsMainActivity.parseHomeJson(activity, msg.obj.toString());
                    UPSUtils.onHomeLoaded(activity);
                } catch (JSONException e) {
                    // a malformed response is ignored
                }
                break;
            default:
                break;
        }
    }
}
