/*
 * Mirrors the FAQ page's load progress in the activity's progress bar and hides the bar once
 * progress reaches 100.
 */
package com.telmerex.flocker.settings;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class FaqWebChromeClient extends WebChromeClient {

    final FaqSettingActivity activity;

    FaqWebChromeClient(FaqSettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // This class never makes the bar visible again after hiding it; below 100 it only sets the
        // value and requests a redraw.
        if (newProgress != 100) {
            activity.progressBar.setProgress(newProgress);
            activity.progressBar.postInvalidate();
        } else {
            activity.progressBar.setVisibility(View.GONE);
        }
    }

}
