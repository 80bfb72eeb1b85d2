/*
 * Shows one app's detail screen. It reads the app id from the launching intent, loads that app's
 * record through AppDao, and fills a paged layout: the first page is the text description and each
 * further page is a screenshot from a comma-separated URL list. If no record is stored yet, it
 * starts FetchAppListTask, and requestAppsInfo later reloads from the stored record without
 * fetching again. The action button and progress bar follow the record's status code, and the
 * first cached screenshot is blurred into the page background. The download service is bound on
 * each resume, and the state-change receiver and service connection are released in onDestroy.
 */
package com.telmerex.flocker.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.AppDao;
import com.telmerex.flocker.common.data.AppInfo;
import com.telmerex.lib.graphics.BitmapUtils;
import com.telmerex.lib.graphics.DisplayOptions;
import com.telmerex.lib.graphics.HttpImageFetcher;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.lib.widget.MyImageView;
import com.telmerex.lib.widget.MyScrollLayout;
import com.telmerex.lib.widget.OnPositionSelectedListener;
import com.telmerex.lib.widget.OnScreenChangedListener;
import com.telmerex.lib.widget.ScrollIndicator;

import java.util.ArrayList;
import java.util.List;

public class DetailPopAppScreenActivity extends BaseSettingActivity implements OnPositionSelectedListener, OnScreenChangedListener {
    /**
     * Page height is the page width divided by this ratio, so a 600 px wide page is 1000 px tall.
     */
    private static final float IMAGE_SCALE = 0.6f;

    private MyScrollLayout scrollLayout;
    private ScrollIndicator scrollIndicator;
    private MyImageView backgroundView;
    private HttpImageFetcher imageLoader;
    private DisplayOptions bitmapCache;

    private int pageWidth;
    private int pageHeight;
    /**
     * A 1-based index of the selected page; the indicator dot is this minus one. Its starting
     * value of 1 is also passed as the page spacing in onCreate.
     */
    private int currentPage = 1;
    /**
     * Counts the pages added to the layout: one intro page plus one per screenshot URL.
     */
    private int pageCount = 0;

    /**
     * Screenshot URLs in page order. It stays null when the record has no screenshot links, and
     * then refreshBackground does nothing.
     */
    private List<String> imageUrls;
    /**
     * The blurred background built from the first screenshot. It is recycled before being replaced
     * and again in onDestroy.
     */
    private Bitmap bitmap;

    /**
     * Stays 0 when the intent carries no app id, and the activity then finishes.
     */
    int appId = 0;
    AppInfo appInfo;
    Button actionButton;
    DownLoadApkService service;
    private ProgressBar progressBar;

    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;
    Handler handler = new RefreshHandler(this);

    public ServiceConnection serviceConnection = new AppServiceConnection(this);
    /**
     * Registered for the app state change action at the end of onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver receiver = new AppStateReceiver(this);

    @Override
    protected final void initContentView() {
        super.initContentView();
        setContentView(R.layout.settings_screens_detail);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scrollLayout = (MyScrollLayout) findViewById(R.id.pager);
        scrollLayout.setPageListener(this);
        scrollLayout.setPageSpacing(currentPage);
        scrollLayout.lockLeftEdge();
        scrollLayout.lockRightEdge();

        backgroundView = (MyImageView) findViewById(R.id.bg);
        scrollIndicator = (ScrollIndicator) findViewById(R.id.indicator);
        scrollIndicator.setSelectedStyle();

        actionButton = (Button) findViewById(R.id.action_btn);
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        final Intent intent = getIntent();
        // Without extras, appId keeps 0 and the check below finishes the activity.
        if (intent.getExtras() != null) {
            appId = intent.getExtras().getInt("appId");
        }
        if (appId == 0) {
            finish();
            return;
        }
        // The object returned by getLockManager serves as the bitmap cache. The image fetcher is
        // given it and refreshBackground reads from it.
        bitmapCache = ((FLockerApp) getApplication()).getLockManager();
        final Resources resources = getResources();
        // The page width is the screen width minus the padding on both sides. For example, a 720
        // px screen with 24 px padding gives a 672 px width and a 1120 px height.
        pageWidth = PackageUtils.getScreenWidth(this) - 2 * resources.getDimensionPixelSize(R.dimen.settings_screen_padding);
        pageHeight = (int) (pageWidth / IMAGE_SCALE);
        imageLoader = new HttpImageFetcher(this, pageWidth, pageHeight);
        imageLoader.setImageSize(R.drawable.ic_fllocker_bg_default);
        imageLoader.setDisplayOptions(bitmapCache);
        // Passing true allows a network fetch when the record is not stored yet.
        loadAppInfo(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("telmerex.broadcast.action_app.state.change");
        registerReceiver(receiver, filter);
    }

    /**
     * Called once the fetched list is saved: builds the pages from the stored record alone.
     */
    void requestAppsInfo() {
        loadAppInfo(false);
    }

    /**
     * With fromInternet false, a missing record finishes the activity instead of starting another
     * fetch, so a failed fetch cannot repeat endlessly.
     */
    private void loadAppInfo(boolean fromInternet) {
        appInfo = AppDao.getAppById(this, appId);
        if (appInfo == null) {
            if (fromInternet) {
                new FetchAppListTask(this).execute();
            } else {
                finish();
            }
        } else {
            titleView = (TextView) findViewById(R.id.activity_title_text);
            subtitleView = (TextView) findViewById(R.id.activity_subtitle_layout);
            iconView = (ImageView) findViewById(R.id.icon);

            // A "downloading" state without any running download task is reset to the initial state.
            if (appInfo.getAppStatus() == 2
                    && (DownLoadApkService.downloadTasks == null || DownLoadApkService.downloadTasks.size() == 0)) {
                appInfo.setAppStatus(0);
            }
            View.OnClickListener onClickListener = new ActionButtonClickListener(this);
            actionButton.setOnClickListener(onClickListener);

            titleView.setText(appInfo.getAppName());
            subtitleView.setText(appInfo.getAppReason());

            String iconUrl = appInfo.getAppIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                // The cached icon file is the storage path plus the URL's last segment with "jpg"
                // replaced. For example, ".../img/icon.jpg" becomes ".../PopAppImage/icon..jg".
                String filePath = GlobalParam.getStoragePath()
                + "/DockLock_Full/PopAppImage/"
                + iconUrl.substring(iconUrl.lastIndexOf('/') + 1, iconUrl.length()).replace("jpg", ".jg");
                int iconSize = getResources().getDimensionPixelOffset(R.dimen.settings_screen_title_icon_size);
                imageLoader.loadScaledImage(iconUrl, iconView, iconSize, iconSize, filePath, R.drawable.ic_fllocker_default);
            }

            final Resources resources = getResources();
            // Add introduce page as first page;
            final View firstView = getLayoutInflater().inflate(R.layout.settings_screen_page_intro, null);
            final TextView introTextView = (TextView) firstView.findViewById(R.id.intro);
            if (!TextUtils.isEmpty(appInfo.getAppDetail())) {
                introTextView.setText(appInfo.getAppDetail());
                introTextView.setGravity(Gravity.LEFT);
            } else {
                introTextView.setText(R.string.no_intro);
                introTextView.setGravity(Gravity.CENTER);
            }
            final int padding = resources.getDimensionPixelSize(R.dimen.settings_screen_padding);
            // The intro page is added first, so the screenshot pages start at position 2.
            scrollLayout.addView(firstView);
            ++pageCount;

            final String link = appInfo.getAppScreenUrl();
            if (!TextUtils.isEmpty(link)) {
                imageUrls = new ArrayList<String>();
                // Each comma-separated entry becomes one page, cached under its last path segment.
                // For example, "a/1.jpg,a/2.jpg" adds two pages and brings pageCount to 3.
                String[] screens = link.split(",");
                for (String imageUrl : screens) {
                    MyImageView imageView = new MyImageView(this);
                    String filePath = GlobalParam.getStoragePath()
                            + "/DockLock_Full/PopAppImage/"
                            + imageUrl.substring(imageUrl.lastIndexOf('/') + 1, imageUrl.length());
                    imageUrls.add(imageUrl);
                    imageLoader.loadImage(imageUrl, imageView, filePath);
                    imageView.setPadding(padding, padding, padding, padding / 2);
                    imageView.setOnScreenChangedListener(this);
                    scrollLayout.addView(imageView);
                    ++pageCount;
                }
            }
            // There is one dot per page, and the selection starts on the intro page.
            scrollIndicator.setDotCount(pageCount);
            scrollIndicator.setCurrentIndex(0);
            updateButtonState();
            // If the first screenshot is not cached yet, this does nothing. onPositionSelected and
            // onScreenChanged try again later.
            refreshBackground();
        }
    }

    /**
     * Blurs the first screenshot, taken only from the bitmap cache and never downloaded here, into
     * the background. It only runs while no usable blurred bitmap exists.
     */
    private void refreshBackground() {
        if (imageUrls == null || imageUrls.size() == 0) {
            return;
        }
        // Only update background for the fist time.
        if (bitmap == null || bitmap.isRecycled()) {
            try {
                final String imageUrl = imageUrls.get(0);
                final BitmapDrawable bitmapDrawable = bitmapCache.getBitmap(imageUrl);
                if (bitmapDrawable != null) {
                    final Bitmap cached = bitmapDrawable.getBitmap();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    // Any earlier bitmap is recycled before the new blurred copy replaces it.
                    bitmap = BitmapUtils.blurDownsampled(cached, true);
                    backgroundView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            } catch (NullPointerException e) {
                // ignore.
            }
        }
    }

    @Override
    public final void onPositionSelected(int position) {
        // This is read before currentPage changes, so the background is retried only while none
        // has been built.
        final boolean needRefreshBg = bitmap == null;
        currentPage = position;
        // Positions are 1-based, so position 1 selects dot 0.
        scrollIndicator.setCurrentIndex(currentPage - 1);
        if (needRefreshBg) {
            refreshBackground();
        }
    }

    /**
     * Maps the status code to the button. Codes 1 and 2 show the sort key as a percentage and as
     * progress. Code 4 shows waiting, 3 shows installed with a full bar, and 0 shows download with
     * the app size and an empty bar. Code 6 shows delete on a green button with the bar hidden.
     */
    public final void updateButtonState() {
        if (appInfo != null && actionButton != null) {
            String actionButtonString = null;
            switch (appInfo.getAppStatus()) {
                case 1:
                case 2:
                    actionButtonString = appInfo.getSortKey() + "%";
                    actionButton.setBackgroundColor(getResources().getColor(R.color.titlebar_btn_bg_color_background));
                    progressBar.setVisibility(View.VISIBLE);
                    if (progressBar != null) {
                        progressBar.setProgress(appInfo.getSortKey());
                    }
                    break;
                case 4:
                    actionButtonString = getString(R.string.waitting);
                    actionButton.setBackgroundColor(getResources().getColor(R.color.titlebar_btn_bg_color_background));
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    actionButtonString = getString(R.string.installed);
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    actionButtonString = getString(R.string.download, appInfo.getAppSize());
                    actionButton.setBackgroundColor(getResources().getColor(R.color.titlebar_btn_bg_color_background));
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    break;
                case 6:
                    actionButtonString = getString(R.string.delete);
                    actionButton.setBackgroundResource(R.drawable.button_setting_green);
                    progressBar.setVisibility(View.GONE);
                    break;
            }

            // For a status code that matches no case, the text stays null.
            actionButton.setText(actionButtonString);
        }
    }

    @Override
    public final void onScreenChanged() {
        final int pos = currentPage;
        refreshBackground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scrollLayout != null) {
            scrollLayout.removeAllViews();
            scrollLayout = null;
        }

        if (bitmap != null) {
            bitmap.recycle();
        }
        // Unregistering is wrapped because an early finish in onCreate returns before the receiver
        // is registered. Any error is ignored.
        try {
            unregisterReceiver(receiver);
        } catch (Throwable t) {
        }

        try {
            // Errors are ignored, for example when onResume never bound the service.
            unbindService(serviceConnection);
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The app state is checked again on every resume.
        new StateCheckTask(this).execute();

        if (imageLoader != null) {
            // Lets image loading continue after onStop paused it.
            imageLoader.setExitTasksEarly(false);
        }

        Intent intent = new Intent(this, DownLoadApkService.class);
        // The service is bound on every resume but unbound only in onDestroy.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (imageLoader != null) {
            imageLoader.setExitTasksEarly(true);
        }
    }
}
