package com.telmerex.flocker.settings;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telmerex.flocker.common.FlockerUtils;

final class FaqWebViewClient extends WebViewClient {

    final FaqSettingActivity activity;

    FaqWebViewClient(FaqSettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Ordinary links load in this WebView; returning true keeps them out of other apps.
        if (TextUtils.isEmpty(url) || !url.startsWith("telmerex")) {
            view.loadUrl(url);
        } else {
            if (url.contains("package")) {
                // The package name is the text after the last colon, e.g. "telmerex:package:a.b"
                // gives "a.b"; other telmerex links are ignored.
                final String packageName = url.substring(url.lastIndexOf(":") + 1, url.length());
                FlockerUtils.launchOrDownloadApp(activity, packageName, false);
            }
        }
        return true;
    }

}
