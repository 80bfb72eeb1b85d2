/*
 * Runs the first-launch guide: a horizontally scrolling set of logo pages with a row of
 * page-indicator dots. On the very first run it stores a preference flag and broadcasts a request
 * to start the lock screen. onCreate inflates one page per logo resource, loads the bitmaps
 * through the application-wide BitmapCache, and wires MyScrollLayout page changes back to
 * onPageSelected. Page numbers are 1-based in currentPage and in the callback, while pageViews and
 * dotViews are 0-based, so every array access subtracts one. Touching the last page is handed to
 * GuideTouchListener, and openGridScene replaces this screen with the grid scene screen.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilezo.lock.R;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.BitmapCache;
import com.telmerex.flocker.common.BitmapLoader;
import com.telmerex.flocker.common.DeviceUtils;
import com.telmerex.flocker.settings.widget.MyScrollLayout;
import com.telmerex.flocker.settings.widget.OnScreenChangeListener;

public class GuideScreenActivity extends BaseActivity implements OnScreenChangeListener {
	private MyScrollLayout scrollLayout;
	private ImageView[] dotViews;
	/**
	 * Sized from the static logoResIds table, so there is exactly one ImageView slot per guide
	 * image.
	 */
	private ImageView[] pageViews = new ImageView[logoResIds.length];
	/**
	 * 1-based index of the visible page; onCreate sets it to 1 before any dot or page lookup uses
	 * it.
	 */
	private int currentPage = 0;
    private int pageCount = 0;
    // 滑动屏幕资源
    private static final int[] logoResIds = new int[] {
        R.drawable.brilezo_logo1,
        R.drawable.brilezo_logo2,
        R.drawable.brilezo_logo3,
    };
    private BitmapCache bitmapCache;
    private int screenWidth;
    private int screenHeight;

    /**
     * Returns true when the Home app is not outdated and is the current default launcher.
     */
    static boolean isFlockerHomeDefault(GuideScreenActivity activity) {
        // Returns false whenever the installed Home app is outdated. Otherwise it compares the
        // package that resolves the home intent with the Home app's package name.
        boolean isDefault = false;
        if (!activity.isHomeOutdated()) {
            ResolveInfo info = activity.getPackageManager().resolveActivity(AppUtils.getHomeIntent(), 0);
            if (info.activityInfo != null && "com.telmerex.flocker.home".equals(info.activityInfo.packageName)) {
                isDefault = true;
            }
        }
        return isDefault;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brilezo_guide_screen_layout);
        SharedPreferences prefs = DeviceUtils.getSharedPreferences(this);
        // Defaults to true, so the broadcast below fires only once per install, until the flag is
        // written back as false.
        boolean mIsFirstRun = prefs.getBoolean("prefs_first_run", true);
        if (mIsFirstRun) {
            // save first install prefs
            prefs.edit().putBoolean("prefs_first_run", false).commit();
            sendBroadcast(new Intent("com.telmerex.flocker.start.lock.screen"));
        }
        scrollLayout = (MyScrollLayout) findViewById(R.id.guide_scroll_layout);

        LayoutInflater inflater = LayoutInflater.from(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The lock manager doubles as the shared bitmap cache used by loadPage.
        bitmapCache = ((FLockerApp)getApplication()).getLockManager();
        int nLogos = logoResIds.length;

        for (int i = 0; i < nLogos; i++) {
            View layout = inflater.inflate(R.layout.brilezo_guide_viewitem_layout, null);
            LinearLayout subLayout = (LinearLayout)layout.findViewById(R.id.guide_view_layout);
            pageViews[i] = (ImageView)subLayout.findViewById(R.id.guide_imageview);
            // 添加点击提交接口
            if (i == logoResIds.length - 1) {
                pageViews[i].setOnTouchListener(new GuideTouchListener(this));
            }
            scrollLayout.addView(subLayout);
        }

        // load image, from last one.
        for (int i = nLogos - 1; i >= 0; i--) {
            loadPage(i);
        }

        pageCount = logoResIds.length;
        // The scroll layout is positioned with currentPage-1, i.e. screen index 0 for page 1.
        currentPage = 1;
        scrollLayout.setOnScreenChangeListener(this);
        scrollLayout.setToScreen(currentPage-1);
        scrollLayout.init();
        scrollLayout.refresh();
        
        // init dot
        initDots();
    }

    /**
     * 初始化分页指示符
     */
    private void initDots(){
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.guide_dot_layout);
        dotViews = new ImageView[logoResIds.length];
        for(int i = 0; i < logoResIds.length; i++){
            // Uses the existing children of the dot layout, which must have at least as many
            // children as there are logos. The tag stores each dot's 0-based index.
            dotViews[i] = (ImageView)linearLayout.getChildAt(i);
            dotViews[i].setEnabled(true);
            dotViews[i].setTag(Integer.valueOf(i));
        }
        // A disabled dot marks the current page; all other dots stay enabled.
        dotViews[currentPage-1].setEnabled(false);
    }
    
    float touchDownX, touchDownY;
    
    final boolean isHomeOutdated() {
        // Only an installed Home package with versionCode below 5 counts as outdated. A missing
        // package returns false.
        boolean installHomeFirst = false;
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.telmerex.flocker.home", 0);
            if (5 > info.versionCode) {
                installHomeFirst = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installHomeFirst = false;
        }
        return installHomeFirst;
    }
    
    public final void openGridScene() {
        Intent intent = new Intent(GuideScreenActivity.this, GridSceneScreenActivity.class);
        startActivity(intent);
        // Finishing here means Back from the grid scene does not return to the guide.
        finish();
    }

    /**
     * ScrollLayout回调函数
     */
    @Override
    public final void onPageSelected(int page) {
        // Only in-range page changes move the selected dot. For example, going from page 1 to page
        // 2 disables dot index 1, re-enables dot index 0 and sets currentPage to 2.
        if (page > 0 && page <= logoResIds.length && currentPage != page) {
            dotViews[page-1].setEnabled(false);
            dotViews[currentPage-1].setEnabled(true);
            currentPage = page;
        }
        BitmapDrawable drawable = (BitmapDrawable)pageViews[page-1].getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        // If the page's bitmap is gone or recycled, it is reloaded through the cache before it is
        // shown.
        if (bitmap == null || bitmap.isRecycled()) {
            loadPage(page-1);
        }
    }

    /**
     * 加载图片
     * @param nPage
     */
    private void loadPage(int nPage) {
        // The cache key is the drawable resource id written as a decimal string, so each logo has
        // one stable entry.
        String key = String.valueOf(logoResIds[nPage]);
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null) {
            // Decoded against the screen's pixel size. Only a non-null result is cached.
            bitmap = BitmapLoader.decodeResource(getResources(), logoResIds[nPage],
                    screenWidth, screenHeight);
            if (bitmap != null) {
                bitmapCache.put(key, bitmap);
            }
        }
        // Runs even when decoding failed, in which case the page shows no bitmap.
        pageViews[nPage].setImageBitmap(bitmap);
    }
}
