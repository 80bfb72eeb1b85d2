/*
 * Shows one article in a WebView with a bottom action bar. The HTML is loaded once;
 * ArticleWebViewClient then sets up the page's action button from the article's action params and
 * starts image downloads. Scripts in the page call back into JsBridge under the name "Android".
 * ImageDownloadTask sends each saved image path to this fragment's handler, which points the
 * matching img element at the local file. The app status fields are shared by the web client,
 * JsBridge and onResume. Together they decide the button label and what a click does.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.lib.graphics.BitmapUtils;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.widget.ActionBar;
import com.telmerex.lib.widget.MyImageView;
import com.telmerex.lib.widget.OnIndexChangedListener;

import java.io.File;

/**
 * Receives action-bar clicks through onIndexChanged and handler messages through handleMessage.
 */
public final class ArticleDetailFragment extends Fragment implements Handler.Callback, OnIndexChangedListener {
    /**
     * Written on ACTION_DOWN and read on ACTION_UP by OnWebTouchListener to measure a vertical
     * swipe.
     */
    float touchStartY;
    /**
     * Scaled touch slop in pixels, set in onCreate; shorter swipes leave the action bar as it is.
     */
    float touchSlop;
    ActionBar actionBar;
    String appName;
    String appUrl;
    public String packageName;
    /**
     * Covers the WebView until the first onPageFinished hides it.
     */
    MyImageView coverImage;
    WebView webView;
    /**
     * -1 means no app id; ArticleWebViewClient parses it from the params for touch action 3, and
     * onResume uses the launch script only when it is not -1.
     */
    int appId = -1;
    ArticleDetailCallbacks callbacks;
    Handler handler;
    // 0 download, 1 downloading, 2 install, 4 waiting for install, 5 launch
    int appStatus = -1;
    /**
     * False until onPageFinished has run once; scripts that touch actionButton are only loaded
     * after that, since the element does not exist earlier.
     */
    boolean pageLoaded;
    /**
     * Set on the first loadArticleHtml call and never cleared in this class, so later HTML is
     * ignored.
     */
    private boolean loading;
    boolean viewReady;
    /**
     * Parent the root view was removed from in onStop; onStart puts the view back into it.
     */
    private ViewGroup parentContainer;
    /**
     * Kept after the first inflate so onCreateView returns the same view, with its WebView and
     * loaded page.
     */
    private View rootView;

    static ArticleDetailFragment newInstance() {
        return new ArticleDetailFragment();
    }

    @Override
    public final void onIndexChanged(int i) {
        // Action-bar item ids: 1 share, 2 comment count, 3 gallery (added by ArticleWebViewClient
        // once images are downloaded).
        switch (i) {
            case 1:
                // Shares the article link if there is one, otherwise a snapshot of the whole page
                if (!TextUtils.isEmpty(this.callbacks.getArticleInfo().getArticleLink())) {
                    this.callbacks.openLink();
                    return;
                }
                // Snapshot height is the content height times the current zoom, for example 2000
                // at scale 1.5 gives a 3000-pixel-tall bitmap at the view's width.
                if (Build.VERSION.SDK_INT >= 11) {
                    i = (int) (this.webView.getScale() * this.webView.getContentHeight());
                } else {
                    i = (int) (this.webView.getScale() * this.webView.getContentHeight());
                }
                Bitmap createBitmap = Bitmap.createBitmap(this.webView.getWidth(), i, Bitmap.Config.ARGB_8888);
                this.webView.draw(new Canvas(createBitmap));
                // The snapshot overwrites the same share.jpg under the app's external files
                // "article_images" folder on each share.
                File file = new File(getActivity().getExternalFilesDir("article_images"), "share.jpg");
                BitmapUtils.saveToFile(createBitmap, file);
                FlockerFunction.openShareWaterImage(getActivity(), this.callbacks.getArticleId(), this.callbacks.getArticleInfo().getTitle(), file.getPath());
                return;
            case 2:
                // Disables item 2 and refreshes its label with the comment count, but only when
                // getDownloadCount is above zero.
                if (this.callbacks.getDownloadCount() > 0) {
                    this.actionBar.disableSecondItem();
                    ((TextView) this.actionBar.findViewById(2)).setText(String.valueOf(this.callbacks.getCommentCount()));
                    return;
                }
                return;
            case 3:
                this.callbacks.selectPage(0);
                return;
            default:
                return;
        }
    }

    /**
     * Updating the page is skipped before the first load finishes; onPageFinished builds the
     * script from this stored status.
     */
    final void setAppStatus(int appStatus, boolean reload) {
        this.appStatus = appStatus;
        if (this.pageLoaded && reload) {
            this.webView.loadUrl(buildActionScript());
        }
    }

    /**
     * Synchronized so that onCreateView and ArticleDetailTask cannot both start a load; only the
     * first caller gets through.
     */
    final synchronized void loadArticleHtml(String str) {
        if (!this.loading) {
            this.loading = true;
            // Reset so the next onPageFinished runs the first-load setup (action button, image
            // downloads).
            this.pageLoaded = false;
            this.webView.loadDataWithBaseURL("", str, "text/html", "utf-8", "");
            // In image mode the second action-bar item is disabled as soon as loading starts.
            if (this.callbacks.isImageMode()) {
                this.actionBar.disableSecondItem();
            }
        }
    }

    /**
     * Builds a javascript: URL that sets the actionButton label from appStatus and makes a click
     * call Android.onActionButtonClicked(2, value). JsBridge then acts on the value by the same
     * status.
     */
    final String buildActionScript() {
        String string;
        String str;
        // Null once detached, because getString needs the activity.
        if (getActivity() == null) {
            return null;
        }
        // Status 0 passes appUrl (the download source) and 5 passes packageName (for the launch
        // intent); states 1, 2 and 4 pass an empty value that JsBridge does not read.
        switch (this.appStatus) {
            case 0:
                string = getString(R.string.title_article_download_app, this.appName);
                str = this.appUrl;
                break;
            case 1:
                string = getString(R.string.title_article_download_cancel);
                str = "";
                break;
            case 2:
                string = getString(R.string.title_article_download_install, this.appName);
                str = "";
                break;
            case 4:
                string = getString(R.string.title_article_download_installing, this.appName);
                str = "";
                break;
            case 5:
                string = getString(R.string.title_article_launch_app, this.appName);
                str = this.packageName;
                break;
            default:
                // Reached for -1 and 3, so callers must set a known status first.
                throw new IllegalArgumentException("Invalid app status: " + this.appStatus);
        }
        // Label and value go through toJsString, so quotes or non-ASCII text in an app name cannot
        // break the string literal.
        return "javascript:(function() {    var obj = document.getElementById(\"actionButton\");     obj.innerText=" + ArticleWebViewClient.toJsString(string) + ";" + "    obj.onclick=function() {" + "        Android.onActionButtonClicked(2, " + ArticleWebViewClient.toJsString(str) + ");" + "    }" + "}) ()";
    }

    /**
     * Button type 3: if the package is installed, the click passes packageName to launch it;
     * otherwise it passes appId as text so JsBridge opens the app detail screen.
     */
    final String buildLaunchScript() {
        boolean b = PackageUtils.isInstalled(getActivity(), this.packageName);
        return "javascript:(function() {    var obj = document.getElementById(\"actionButton\");     obj.innerText=" + ArticleWebViewClient.toJsString(getString(b ? R.string.title_article_launch_app : R.string.title_article_download_app, this.appName)) + ";" + "    obj.onclick=function() {" + "        Android.onActionButtonClicked(3, " + ArticleWebViewClient.toJsString(b ? this.packageName : String.valueOf(this.appId)) + ");" + "    }" + "}) ()";
    }

    /**
     * Runs on the handler's thread. Message 1 carries an absolute file path from
     * ImageDownloadTask.
     */
    @Override
    public final boolean handleMessage(Message message) {
        boolean z = true;
        switch (message.what) {
            case 1:
                String str = (String) message.obj;
                // The file name doubles as the img element id, so the page must name its images
                // after the downloaded files.
                String fileName = FileUtils.getFileName(str);
                String str2 = "file://" + str;
                try {
                    // After the swap, a tap calls JsBridge.onImageClicked, which opens the image
                    // by that file name.
                    this.webView.loadUrl("javascript:(function() {" + "    var obj = document.getElementById(" + ArticleWebViewClient.toJsString(fileName) + ");" + " " + "    obj.src=" + ArticleWebViewClient.toJsString(str2) + ";" + "    obj.onclick=function() {" + "        Android.onImageClicked(this.src, " + ArticleWebViewClient.toJsString(fileName) + ");" + "    }" + "}) ()");
                    break;
                } catch (Throwable th) {
                    FileLogger.warn(ArticleDetailActivity.TAG, "loadUrl failed", th);
                    break;
                }
            // Any other message is reported as not handled.
            default:
                z = false;
                break;
        }
        return z;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity supplies article data and actions for the rest of the fragment's
            // life.
            this.callbacks = (ArticleDetailCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IArticleDetail");
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Created on the thread running onCreate (the main thread), so image messages from the
        // background task reach the WebView on that thread.
        this.handler = new Handler(this);
        this.touchSlop = (float) ViewConfiguration.get(getActivity()).getScaledTouchSlop();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Without a container the fragment has no UI, and no HTML is loaded.
        if (viewGroup == null) {
            return null;
        }
        // Cleared so onStart does not add a view that the framework is about to attach itself.
        this.parentContainer = null;
        if (this.rootView != null) {
            return this.rootView;
        }
        View view = layoutInflater.inflate(R.layout.fragment_article_detail, viewGroup, false);
        this.coverImage = (MyImageView) view.findViewById(R.id.empty_view);
        this.webView = (WebView) view.findViewById(R.id.web_view);
        this.webView.setOnTouchListener(new OnWebTouchListener(this));
        WebSettings settings = this.webView.getSettings();
        // Guarded because a failure here should only be logged; action buttons and image taps
        // depend on script.
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Throwable th) {
            FileLogger.warn(ArticleDetailActivity.TAG, "setJavaScriptEnabled failed", th);
        }
        // The name "Android" must match the calls inside the scripts this class and
        // ArticleWebViewClient inject.
        this.webView.addJavascriptInterface(new JsBridge(this), "Android");
        this.webView.setWebViewClient(new ArticleWebViewClient(this, (byte) 0));
        this.actionBar = (ActionBar) view.findViewById(R.id.bottom_bar);
        this.actionBar.setIconPadding((int) (2.0f * getResources().getDisplayMetrics().density));
        this.actionBar.setActionListener(this);
        this.actionBar.addItemFromResource(1, R.string.share_title, R.drawable.ic_article_share);
        // Item 2 starts out showing the comment count as its label.
        this.actionBar.addItem(2, String.valueOf(this.callbacks.getCommentCount()), R.drawable.ic_article_like);
        // Null until ArticleDetailTask has built the HTML; that task then loads it into visible
        // fragments.
        String articleHtml = this.callbacks.getArticleHtml();
        if (articleHtml != null) {
            loadArticleHtml(articleHtml);
        }
        this.viewReady = true;
        this.rootView = view;
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // The WebView is destroyed here, even though rootView keeps a reference to it.
        this.webView.removeAllViews();
        this.webView.destroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-checks install state on return, for example after the system installer, then
        // refreshes the button.
        if (this.pageLoaded) {
            String buildActionScript;
            // A launch-style button (appId set) just rebuilds, since buildLaunchScript checks
            // installation itself.
            if (this.appId != -1) {
                buildActionScript = buildLaunchScript();
            } else if (this.appName != null) {
                // Install started (2): becomes launchable (5) once the package exists.
                if (this.appStatus == 2) {
                    if (PackageUtils.isInstalled(getActivity(), this.packageName)) {
                        this.appStatus = 5;
                        this.callbacks.onAppInstalled();
                    }
                } else if (this.appStatus == 4) {
                    if (PackageUtils.isInstalled(getActivity(), this.packageName)) {
                        this.appStatus = 5;
                        this.callbacks.onAppInstalled();
                    } else {
                        this.appStatus = 2;
                    }
                }
                buildActionScript = buildActionScript();
            } else {
                // No app action (browse link or no button): nothing to refresh.
                return;
            }
            this.webView.loadUrl(buildActionScript);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Re-adds the cached view removed in onStop, but only when onCreateView has not run in
        // between.
        if (this.parentContainer != null && this.rootView != null) {
            this.parentContainer.addView(this.rootView);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Detaches the view so it can be reused by a later onCreateView without already having a
        // parent.
        this.parentContainer = (ViewGroup) this.rootView.getParent();
        if (this.parentContainer != null) {
            this.parentContainer.removeView(this.rootView);
        }
    }
}
