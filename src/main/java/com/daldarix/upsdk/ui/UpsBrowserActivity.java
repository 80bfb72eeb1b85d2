package com.daldarix.upsdk.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;

/**
 * The SDK's web page: extras "title", "url" (absolute, or a path on the SDK's web host; with
 * "cdn" 1 on its CDN host), opened with the SDK version, and on the SDK's own domain with the
 * account's session cookie.
 */
public class UpsBrowserActivity extends Activity {
    static final String WEB_HOST = "http://www.appserver.example";
    static final String CDN_HOST = "http://cdn.appserver.example";
    static final String WEB_DOMAIN = "appserver.example";
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ups_activity_browser);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.ups_tv_head_title)).setText(title == null ? "" : title);
        findViewById(R.id.ups_tv_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.ups_wv_browser);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient());
        String url = pageUrl(getIntent().getStringExtra("url"), getIntent().getIntExtra("cdn", 0));
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        String host = Uri.parse(url).getHost();
        if (host != null && (host.equals(WEB_DOMAIN) || host.endsWith("." + WEB_DOMAIN))) {
            cookies.setCookie(url, Proxy_Common_CacheManager.getString(this, "cookie", ""));
        }
        webView.loadUrl(url);
    }

    /** The full address of the page, with the SDK version appended. */
    static String pageUrl(String url, int cdn) {
        if (url == null) {
            url = "";
        }
        if (!url.startsWith("http")) {
            url = (cdn == 1 ? CDN_HOST : WEB_HOST) + url;
        }
        return url + (url.contains("?") ? "&" : "?") + "vc=" + 5 + "&vn=" + "V1.4";
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
