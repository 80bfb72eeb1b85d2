/*
 * Object exposed to page scripts as "Android". It handles image taps and action-button clicks of
 * three kinds: 1 open URL, 2 app status, 3 launch or app detail. Status clicks change the
 * fragment's appStatus and post a reload job so the button updates. Other actions end in an
 * activity intent.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.settings.DetailPopAppScreenActivity;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

final class JsBridge {
    final ArticleDetailFragment fragment;

    JsBridge(ArticleDetailFragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public final void onImageClicked(String text1, String priName) {
        this.fragment.callbacks.openImage(priName);
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, so WebView changes here are
     * posted through webView.post.
     */
    @JavascriptInterface
    public final void onActionButtonClicked(int buttonId, String value) {
        Intent intent = null;
        switch (buttonId) {
            case 1:
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(value));
                break;
            case 2:
                switch (this.fragment.appStatus) {
                    case 0:
                        // value is appUrl here, from buildActionScript.
                        this.fragment.callbacks.startDownload(value, this.fragment.appName);
                        StatisticsReporter.reportDownloadStarted(this.fragment.packageName);
                        // The downloading state is only entered on API 9 and above; on older ones
                        // the button keeps its download label.
                        if (Build.VERSION.SDK_INT >= 9) {
                            this.fragment.appStatus = 1;
                        }
                        this.fragment.webView.post(new ActionButtonReloadJob(this));
                        return;
                    case 1:
                        this.fragment.callbacks.pauseDownload();
                        this.fragment.appStatus = 0;
                        this.fragment.webView.post(new ActionButtonReloadJobAlt(this));
                        return;
                    case 2:
                        this.fragment.callbacks.installApp();
                        StatisticsReporter.reportInstallStarted(this.fragment.packageName);
                        return;
                    // Waiting for install: clicks do nothing until onResume re-checks.
                    case 4:
                        return;
                    case 5:
                        // value is the package name; if no launch intent exists the result is null
                        // and nothing starts.
                        intent = this.fragment.getActivity().getPackageManager().getLaunchIntentForPackage(value);
                        StatisticsReporter.reportAppLaunched(this.fragment.packageName);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // A non-negative number is an app id and opens the detail screen; anything else is
                // treated as a package name.
                int toInteger = PackageUtils.toInt(value, -1);
                if (toInteger < 0) {
                    intent = this.fragment.getActivity().getPackageManager().getLaunchIntentForPackage(value);
                    break;
                }
                intent = new Intent();
                intent.setClass(this.fragment.getActivity(), DetailPopAppScreenActivity.class);
                intent.putExtra("appId", toInteger);
                break;
            default:
                throw new IllegalArgumentException("Unrecognized action " + buttonId);
        }
        if (intent != null) {
            try {
                // NEW_TASK is added to every intent; a failed start is only logged.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.fragment.startActivity(intent);
            } catch (Throwable th) {
                FileLogger.warn(ArticleDetailActivity.TAG, "Failed to process intent " + intent, th);
            }
        }
    }
}
