/*
 * Web client for the article page. When the page first finishes loading, it reads the article's
 * touch action and JSON params, stores the app details on the fragment and injects the matching
 * action-button script. It also starts image downloads and adds the gallery item. toJsString
 * escapes values placed into those scripts.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telmerex.feed.dtd.data.ArticleInfoData;
import com.telmerex.flocker.R;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.lib.device2.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

final class ArticleWebViewClient extends WebViewClient {
    final ArticleDetailFragment fragment;

    private ArticleWebViewClient(ArticleDetailFragment articleDetailFragment) {
        this.fragment = articleDetailFragment;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // False lets the WebView load every navigation itself.
        return false;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        JSONObject params;
        int touchAction;
        // The action button is only set up on the first load of the article
        if (!this.fragment.pageLoaded) {
            // Action params are JSON; a parse failure is logged and treated as touch action 0,
            // which hides the button.
            ArticleInfoData articleInfo = this.fragment.callbacks.getArticleInfo();
            touchAction = articleInfo.getTouchAction();
            String actionParams = articleInfo.getActionParams();
            try {
                params = new JSONObject(actionParams);
            } catch (JSONException e) {
                FileLogger.warn(ArticleDetailActivity.TAG, "Failed to parse the action params: " + actionParams, e);
                params = null;
                touchAction = 0;
            }
        } else {
            // On any later finish the default branch below hides the action button container.
            params = null;
            touchAction = 0;
        }
        try {
            String script;
            switch (touchAction) {
                case 1:
                    // Browse link: clearing appId and appName makes onResume skip refreshing.
                    this.fragment.appId = -1;
                    this.fragment.appName = null;
                    String url = params.getString("url");
                    // A click passes the URL to JsBridge, which opens it with a VIEW intent.
                    script = "javascript:(function() {" + "    var obj = document.getElementById(\"actionButton\");" + " " + "    obj.innerText=\"" + this.fragment.getString(R.string.title_article_browse) + "\";" + "    obj.onclick=function() {" + "        Android.onActionButtonClicked(1, " + toJsString(url) + ");" + "    }" + "}) ()";
                    break;
                case 2:
                    this.fragment.appId = -1;
                    this.fragment.appName = params.getString("appName");
                    this.fragment.packageName = params.getString("package");
                    this.fragment.appUrl = params.getString("appUrl");
                    // First setup: 5 if already installed, otherwise 0 (download).
                    if (this.fragment.appStatus == -1) {
                        this.fragment.appStatus = PackageUtils.isInstalled(this.fragment.getActivity(), this.fragment.packageName) ? 5 : 0;
                    } else if (this.fragment.appStatus == 2) {
                        this.fragment.appStatus = PackageUtils.isInstalled(this.fragment.getActivity(), this.fragment.packageName) ? 5 : 2;
                    }
                    script = this.fragment.buildActionScript();
                    break;
                case 3:
                    this.fragment.appName = params.getString("appName");
                    this.fragment.packageName = params.getString("package");
                    String string = params.getString("appId");
                    // A missing or unparsable id gives -1, so onResume treats the button as an
                    // app-status button rather than a launch button.
                    this.fragment.appId = PackageUtils.toInt(string, -1);
                    script = this.fragment.buildLaunchScript();
                    break;
                default:
                    script = "javascript:(function() {" + "    var obj = document.getElementById(\"actionButtonDiv\");" + " " + "    obj.style.visibility=\"hidden\";" + "}) ()";
                    break;
            }
            this.fragment.webView.loadUrl(script);
        } catch (Throwable th) {
            FileLogger.warn(ArticleDetailActivity.TAG, "Error occurred while making request url", th);
        }
        String[] downloadUrls = this.fragment.callbacks.getDownloadUrls();
        // Downloads start only on the first load and only when there are URLs; two threads share
        // the work.
        if (!this.fragment.pageLoaded && downloadUrls != null && downloadUrls.length > 0) {
            new ImageDownloadTask(this.fragment).executeOnExecutor(TaskExecutor.DUAL_THREADS_EXECUTOR, downloadUrls);
            this.fragment.actionBar.addItemFromResource(3, R.string.title_article_gallery, R.drawable.ic_article_gallery);
        }
        this.fragment.coverImage.setVisibility(View.GONE);
        this.fragment.actionBar.show(false);
        // Set last so every first-load check above still sees false.
        this.fragment.pageLoaded = true;
    }

    ArticleWebViewClient(ArticleDetailFragment articleDetailFragment, byte b) {
        this(articleDetailFragment);
    }

    static String toJsString(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                // Or-ing 0x10000 pads the hex to five digits; dropping the first digit leaves
                // exactly four.
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            }
        }
        return sb.append('"').toString();
    }
}
