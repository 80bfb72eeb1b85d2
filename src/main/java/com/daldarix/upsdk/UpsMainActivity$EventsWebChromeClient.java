/*
 * WebChromeClient tied to the main activity whose JavaScript alert hook defers entirely to the
 * platform default.
 */
package com.daldarix.upsdk;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class UpsMainActivity$EventsWebChromeClient extends WebChromeClient {
    final UpsMainActivity activity;

    UpsMainActivity$EventsWebChromeClient(UpsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning the superclass result keeps the WebView's standard alert behaviour unchanged.
        return super.onJsAlert(view, url, message, result);
    }
}
