/*
 * Shows a help page in a WebView under a title. A URL and title passed as extras take precedence.
 * Otherwise the bundled asset page is kept, or a remote help page is used when a network is
 * available. JavaScript is enabled, and the page and chrome clients both receive this activity.
 */
package com.telmerex.flocker.settings;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.lib.util.AppUtils;

public class FaqSettingActivity extends BaseSettingActivity {
    // faq url
    private String url = "file:///android_asset/help/help.html";
    // 页面容器
    private WebView webView;

    private TextView titleView;

    ProgressBar progressBar;
    
    @Override
	public final void initContentView() {
		setContentView(R.layout.setting_faq_screen);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.faq_webview);
        String title = getString(R.string.setting_help);
        // When extras exist but lack "url" or "title", that value becomes null.
        if (getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString("url");
            title = getIntent().getExtras().getString("title");
        } else if (AppUtils.isNetworkAvailable(this)){
        	url = "http://help.example/help.html";
        }
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        webView.loadUrl(url);
        webView.setWebViewClient(new FaqWebViewClient(this));
        webView.setWebChromeClient(new FaqWebChromeClient(this));
        // Exceptions from enabling JavaScript are ignored, so the page still loads.
        try {
            webView.getSettings().setJavaScriptEnabled(true);// 支持js
        } catch (Exception e) {
        }
    }
   
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the WebView cache, including disk files, when the screen closes.
        if (webView != null) {
            webView.clearCache(true);
            webView = null;
        }
    }

}
