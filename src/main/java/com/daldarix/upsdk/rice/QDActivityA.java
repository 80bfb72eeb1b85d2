/*
 * Hosts an ad page in an AdWebView whose layout and behaviour come from an AdConfig passed in the
 * starting Intent. onCreate builds a RelativeLayout with an optional title bar at the top and
 * navigation bar at the bottom, chosen by bits of the config flags, places the web view between
 * them, overlays a close button in a chosen corner, then loads or posts the config URL. The
 * activity is also the callback target for the web view, JS bridge and bars: page events refresh
 * the nav bar's back and forward state, and requests to reload, navigate or close act on the web
 * view or finish the activity. Most callbacks swallow every Throwable, so a failure leaves the
 * screen as it was instead of crashing.
 */
package com.daldarix.upsdk.rice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.daldarix.upsdk.rice.libs.adsbase.core.tracker.AdLifecycleTracker;
import com.daldarix.upsdk.rice.libs.adsbase.js.base.bridge.JsBridge;
import com.daldarix.upsdk.rice.libs.adsbase.js.callback.JsCallback;
import com.daldarix.upsdk.rice.libs.adsbase.js.model.AdConfig;
import com.daldarix.upsdk.rice.libs.adsbase.ui.BrowserStateListener;
import com.daldarix.upsdk.rice.libs.adsbase.ui.CloseButtonView;
import com.daldarix.upsdk.rice.libs.adsbase.ui.NavBarView;
import com.daldarix.upsdk.rice.libs.adsbase.ui.TitleBarView;
import com.daldarix.upsdk.rice.libs.adsbase.ui.TitleListener;
import com.daldarix.upsdk.rice.libs.adsbase.ui.control.WebViewController;
import com.daldarix.upsdk.rice.libs.adsbase.ui.observer.ActivityObserverManager;
import com.daldarix.upsdk.rice.libs.adsbase.ui.observer.RefreshListener;
import com.daldarix.upsdk.rice.libs.adsbase.web.view.AdWebView;
import com.daldarix.upsdk.rice.libs.adsbase.web.view.listener.PageLifecycleListener;
import com.daldarix.upsdk.rice.libs.adsbase.web.view.listener.WebNavigationListener;
import com.daldarix.upsdk.rice.libs.common.util.DensityUtil;
import com.daldarix.upsdk.rice.libs.task.AdTaskDispatcher;
import com.daldarix.upsdk.rice.listener.AdEventDispatcher;

import org.apache.http.util.EncodingUtils;

public class QDActivityA extends Activity implements PageLifecycleListener, WebNavigationListener, RefreshListener,
		WebViewController, TitleListener, BrowserStateListener, JsCallback {

	/**
	 * Fixed view ids so RelativeLayout rules can refer to the bars when positioning the web view.
	 */
	private final int TITLE_BAR_ID = 2;
	private final int WEBVIEW_ID = 3;
	private final int NAV_BAR_ID = 4;

	protected CloseButtonView closeButton;

	/**
	 * Read from the Intent in onCreate, which finishes the activity when it is absent.
	 */
	protected AdConfig config;
	private JsBridge bridge;
	private RelativeLayout rootLayout;
	private TitleBarView titleBar;
	private NavBarView navBar;
	protected AdWebView webView;

	@Override
	public final void onRefreshClick() {
		refreshPage();
	}

	@Override
	public final void onProgressChanged(int progress) {

		if (titleBar != null) {
			titleBar.setProgress(progress);
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		try {
			// Back and forward buttons are re-read from the web view's history on every page
			// start, finish and error, so the nav bar follows navigation done inside the page.
			if (this.navBar != null && webView != null) {
				this.navBar.setBackEnabled(webView.canGoBack());
				this.navBar.setForwardEnabled(webView.canGoForward());
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		try {
			if (this.navBar != null && webView != null) {
				this.navBar.setBackEnabled(webView.canGoBack());
				this.navBar.setForwardEnabled(webView.canGoForward());
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		try {
			if (this.navBar != null && webView != null) {
				this.navBar.setBackEnabled(webView.canGoBack());
				this.navBar.setForwardEnabled(webView.canGoForward());
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public final void onReceivedTitle(CharSequence text) {
		// The bar follows the page title only when the configured title style allows web titles.
		if (config.getTitleStyle().useWebTitle && titleBar != null) {
			titleBar.setTitle(text);
		}
	}

	@Override
	public final void showTitle(String title) {

		if (titleBar != null) {
			titleBar.setTitleText(title);
		}
	}

	@Override
	public final boolean postUrl(String url, byte[] data) {
		try {
			// Returns true only when the call went through without throwing; a null url or web
			// view gives false.
			if (url != null && webView != null) {
				webView.postUrl(url, data);
				return true;
			}
		} catch (Throwable e) {
		}

		return false;
	}

	@Override
	public final void goBack() {
		try {
			if (webView != null) {
				webView.navigateBack();
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public final void onSecondaryProgressChanged(int secondsProgress) {
		if (titleBar != null) {
			titleBar.setSecondaryProgress(secondsProgress);
		}
	}

	@Override
	public final void showSubtitle(CharSequence text) {
		if (titleBar != null) {
			titleBar.setSubtitle(text);
		}
	}

	@Override
	public final boolean loadUrl(String url) {

		try {
			if (url != null && webView != null) {
				webView.loadUrl(url);
				return true;
			}
		} catch (Throwable e) {
		}

		return false;
	}

	@Override
	public final void goForward() {
		try {
			if (webView != null) {
				webView.navigateForward();
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public final void closePage() {
		finish();
	}

	@Override
	public final void goBackOrClose() {
		try {
			// Steps back in page history when there is any, otherwise closes the activity.
			if (webView != null && webView.canGoBack()) {
				webView.navigateBack();
			} else {
				finish();
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public final void onReloadClick() {
		refreshPage();
	}

	@Override
	public final void onRetry() {
		refreshPage();
	}

	@Override
	public final void reload() {

		try {
			if (webView != null) {
				webView.reload();
			}

		} catch (Throwable e) {
		}
	}

	@Override
	public final boolean finishPage() {

		// finish() only requests the close, so true means the request was made, not that the
		// activity is gone.
		boolean result = false;

		try {
			finish();

			result = true;
		} catch (Throwable e) {
		}

		return result;
	}

	@Override
	public final boolean clearHistory() {

		try {
			if (webView != null) {
				webView.clearHistory();
				return true;
			}
		} catch (Throwable e) {
		}

		return false;
	}

	/** 刷新当前页面 */
	private void refreshPage() {

		try {
			if (webView != null) {
				// A refresh handler on the web view takes precedence over a plain reload;
				// onRefreshClick, onReloadClick and onRetry all end up here.
				if (webView.getRefreshHandler() != null) {
					webView.getRefreshHandler().refresh();
				} else {
					webView.reload();
				}
			}
		} catch (Throwable e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try {
			// 获取广告参数
			config = (AdConfig) this.getIntent().getSerializableExtra(AdConfig.EXTRA_KEY);

			if (config == null) {
				// finish() only schedules the close, so onCreate returns here.
				finish();
				return;
			}
		} catch (Throwable e) {
		}

		this.rootLayout = new RelativeLayout(this);
		this.rootLayout.setBackgroundColor(0xffffffff);

		this.bridge = new JsBridge(this, this, config);

		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// TitleBarView加入RootLayout
		if ((this.config.getFlags() & 0x10) != 0) {
			try {
				// Bit 0x10 of the flags adds the title bar, and bit 0x20 is checked only inside
				// that branch, so the refresh button exists only with the title bar.
				boolean showRefreshButton = (this.config.getFlags() & 0x20) != 0;
				this.titleBar = new TitleBarView(this, this.config.getTitleStyle(), this, showRefreshButton);
				this.titleBar.setId(TITLE_BAR_ID);

				RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				titleBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				// The activity registers with the observer manager only when the title bar is
				// built.
				ActivityObserverManager.getInstance().register(this);

				this.rootLayout.addView(this.titleBar, titleBarParams);

				// If building the bar throws before this rule, the web view is not placed below it
				// and starts at the top.
				rootParams.addRule(RelativeLayout.BELOW, TITLE_BAR_ID);
			} catch (Throwable e) {
			}
		}

		// NavBarView加入RootLayout
		if ((this.config.getFlags() & 0x08) != 0) {
			try {
				this.navBar = new NavBarView(this, this);
				this.navBar.setId(NAV_BAR_ID);

				RelativeLayout.LayoutParams navBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				navBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				this.rootLayout.addView(this.navBar, navBarParams);

				// Bit 0x08 adds the navigation bar; with both bars rootParams holds BELOW and
				// ABOVE, so the web view fills the space between them.
				rootParams.addRule(RelativeLayout.ABOVE, NAV_BAR_ID);
			} catch (Throwable e) {
			}
		}

		// WebView加入RootLayout
		this.webView = new AdWebView(this, this.bridge, this.config.getFlags(), this, this.config.getWebOptions(),
				this.config.getWebExtras(), this.config.getWebMode(), this);

		// 设置webView外部回调
		this.webView.setWebListener(this);

		this.webView.getView().setId(WEBVIEW_ID);

		this.rootLayout.addView(this.webView.getView(), rootParams);

		// setContentView runs before addContentView below, so the close button is layered over the
		// whole layout instead of inside the RelativeLayout.
		setContentView(rootLayout);

		DensityUtil dp = DensityUtil.getInstance(this);

		// The close button is 34dp square, converted to pixels for this screen's density.
		int width = dp.dipToPx(34);
		int height = dp.dipToPx(34);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);

		closeButton = new CloseButtonView(this);

		closeButton.setOnClickListener(new CloseClickListener(QDActivityA.this));

		if (this.config != null) {
			// Positions 1 to 4 select top-left, bottom-left, top-right and bottom-right; any other
			// value hides the button, which is still added.
			switch (this.config.getCloseButtonPosition()) {
			case 1:
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				break;
			case 2:
				lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
				break;
			case 3:
				lp.gravity = Gravity.RIGHT | Gravity.TOP;
				break;
			case 4:
				lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				break;
			default:
				closeButton.setVisibility(View.GONE);
			}
		}

		addContentView(closeButton, lp);
		closeButton.bringToFront();

		// 加载数据
		String postData = this.config.getPostData();

		// Only request method 2 with post data set uses POST; method 2 without data, like every
		// other method, loads the URL with GET.
		if (this.config.getRequestMethod() == 2 && postData != null) {
			this.webView.postUrl(this.config.getUrl(), EncodingUtils.getBytes(postData, "BASE64"));
		} else {
			this.webView.loadUrl(this.config.getUrl());
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// 注销监听
		if (config != null && config.getListenerId() != 0) {
			// A listener id of 0 is skipped; any other id is removed from the dispatcher when the
			// page is destroyed.
			AdEventDispatcher.getInstance().unregister(config.getListenerId());
		}

		if (this.webView != null) {
			this.webView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 处理返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed only when the web view reports that it navigated back; otherwise
			// the default back handling applies.
			if (this.webView.navigateBack()) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Pending lifecycle tracking is flushed before the activity and its web view pause.
		AdLifecycleTracker.getInstance(this).flush();

		super.onPause();
		this.webView.onPause();
	}

	@Override
	protected void onResume() {
		// A resume task is queued on the dispatcher before the activity and web view resume.
		AdTaskDispatcher.dispatch(new ActivityResumeTask(this));

		super.onResume();

		this.webView.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
