/*
 * Main-thread dispatcher for the account screen, keyed on the message code. Code 0 recenters the
 * three counters after a layout pass, and 100 shows the network toast. Code 200 applies the user
 * part of a home-data reply requested by loadHomeData. Code 3000 parses home JSON handed in
 * through the launching intent, and 3001 fetches it on a new thread whose reply lands in
 * callBackHandler. It writes straight into the activity's package-private view fields, which is
 * possible because the handler is created on, and runs on, the main thread.
 */
package com.daldarix.upsdk;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.daldarix.upsdk.net.task.HomeRunnable;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;

import org.json.JSONException;
import org.json.JSONObject;

//获取数据的回调
class UpsMainActivity$AccountHandler extends Handler {
    final UpsMainActivity activity;

    UpsMainActivity$AccountHandler(UpsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Runs 500 ms after new texts are set, so each counter's window Y position
                // reflects the updated layout.
                UpsMainActivity.updateCenter(activity, activity.balanceText);
                UpsMainActivity.updateCenter(activity, activity.todayEarnText);
                UpsMainActivity.updateCenter(activity, activity.totalPointsText);

                activity.contentScroll.notifyScrollChanged(1, 0);
                break;
            case 100:
                Toast.makeText(activity, activity.getString(R.string.ups_net_check_network), Toast.LENGTH_SHORT).show();
                break;
            case 200://获取数据成功
                try {
                    // The pull-to-refresh header is reset before parsing, so it closes even when
                    // the reply is malformed or carries an error code.
                    activity.pullScroll.finishRefresh();
                    activity.headerArrow.setVisibility(View.VISIBLE);
                    activity.headerProgress.setVisibility(View.GONE);

                    JSONObject json = new JSONObject(msg.obj.toString());
                    int code = json.optInt("code");
                    // Only code 0 with a data object updates the texts; any other reply leaves the
                    // screen unchanged. Unlike parseHomeJson, no menus or cached settings are
                    // touched here.
                    if (code == 0 && json.optJSONObject("data") != null) {
                        JSONObject user = json.optJSONObject("data").optJSONObject("user");
                        activity.todayEarnText.setText(user.optString("today_earn"));
                        activity.balanceText.setText(user.optString("points"));
                        activity.totalPointsText.setValue(user.optDouble("total_points"));

                        activity.tidText.setText(user.optString("tid"));
                        Proxy_Common_CacheManager.saveString(activity, "tid", user.optString("tid"));

                        //触发为录入后的滚动动画
                        activity.contentScroll.setMagicView(activity.totalPointsText);

                        //刷新可提现额
                        sendEmptyMessageDelayed(0, 500);
                    }
                } catch (JSONException e) {
                    // a malformed response is ignored
                }
                break;
            case 3000:
                activity.homeJson = activity.getIntent().getStringExtra("home_json");
                try {
                    UpsMainActivity.parseHomeJson(activity, activity.homeJson);
                } catch (JSONException e2) {
                    // a malformed response is ignored
                }
                break;
            case 3001:
                HomeRunnable homeRunnable = new HomeRunnable(activity, activity.callBackHandler);
                new Thread(homeRunnable).start();
                break;
            default:
                break;
        }
    }
}
