/*
 * JavaScript bridge registered as "ups_sdk_events" in the event dialog's WebView. Both calls
 * dismiss the current event dialog if one exists. doSomething with tag 102 also reloads the user's
 * home numbers through loadHomeData; other tags, and the int and extra arguments, are ignored.
 */
package com.daldarix.upsdk;

import android.webkit.JavascriptInterface;

import com.daldarix.upsdk.webview.JSEventsInterface;

public class UpsMainActivity$EventsWebView implements JSEventsInterface {
    final UpsMainActivity activity;

    public UpsMainActivity$EventsWebView(UpsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    @JavascriptInterface
    public void doSomething(int tag, int intVal, String extra){
        if (activity.eventDialog != null)
            activity.eventDialog.dismiss();
        if (tag == 102) {
            activity.loadHomeData();
        }
    }

    @Override
    @JavascriptInterface
    public void onClose() {
        if (activity.eventDialog != null)
            activity.eventDialog.dismiss();
    }
}
