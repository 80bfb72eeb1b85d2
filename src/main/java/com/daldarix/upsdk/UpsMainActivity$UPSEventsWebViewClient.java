package com.daldarix.upsdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldarix.upsdk.utils.common.TextStringUtils;

class UpsMainActivity$UPSEventsWebViewClient extends WebViewClient {
    final UpsMainActivity activity;

    UpsMainActivity$UPSEventsWebViewClient(UpsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            if (!TextStringUtils.isEmpty(url) && url.contains("http")) {
                view.loadUrl(url + "?vc=" + 5 + "&vn=" + "V1.4");
            } else {
                view.loadUrl("http://www.appserver.example" + url + "?vc=" + 5 + "&vn=" + "V1.4");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if loading threw; false lets the WebView load the original URL itself.
        return false;
    }
}
