/*
 * Main account screen: shows the user's tid, balance, today's earnings and total points, a list of
 * task menus, a settings popup and an optional full-screen event dialog backed by a WebView.
 * onCreate wires the views, starts the task service and posts the intent's "ups_main_type" code to
 * accountHandler. That handler either parses home JSON passed in the intent (3000) or fetches it
 * on a thread whose reply reaches callBackHandler (3001). Both paths end in parseHomeJson, the
 * only place that rebuilds menus and caches settings, while later resumes call loadHomeData, whose
 * reply refreshes only the user numbers.
 */
package com.daldarix.upsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarix.upsdk.adapter.MenuAdapter;
import com.daldarix.upsdk.entity.MenuItem;
import com.daldarix.upsdk.net.UpsHttpManager;
import com.daldarix.upsdk.net.request.UpsHttpRunnableTask;
import com.daldarix.upsdk.net.task.FullfillTaskRunnable;
import com.daldarix.upsdk.tasks.MyTaskManager;
import com.daldarix.upsdk.tasks.UPSTaskService;
import com.daldarix.upsdk.ui.UpsBrowserActivity;
import com.daldarix.upsdk.ui.UpsZhuanTaskActivity;
import com.daldarix.upsdk.utils.UpsLogger;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.common.TextStringUtils;
import com.daldarix.upsdk.utils.view.ActionItem;
import com.daldarix.upsdk.utils.view.MagicScrollView;
import com.daldarix.upsdk.utils.view.MagicTextView;
import com.daldarix.upsdk.utils.view.NoScrollListView;
import com.daldarix.upsdk.utils.view.PopSetting;
import com.daldarix.upsdk.utils.view.PullScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpsMainActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Text views written by parseHomeJson and by accountHandler's reply to loadHomeData;
     * package-private so the handler classes can reach them.
     */
    TextView tidText;
    MagicTextView balanceText;
    MagicTextView todayEarnText;
    MagicTextView totalPointsText;

    MagicScrollView contentScroll;
    NoScrollListView menuList;
    /**
     * Rebuilt on every parseHomeJson and handed to the list adapter, so a list position indexes
     * straight into it in onItemClick; it always ends with one blank item.
     */
    ArrayList<MenuItem> menuItems;

    PopSetting settingPopup;
    private TextView headTitle;
    /**
     * Height of the visible display frame taken in onCreate; being static, it keeps the value from
     * the most recently created instance.
     */
    public static int displayHeight;

    private WebView eventsWebView;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Latest event dialog; replaced each time parsed home data carries an event URL, and dismissed
     * from the JavaScript bridge.
     */
    Dialog eventDialog;

    PullScrollView pullScroll;
    TextView headerHintTime;
    ProgressBar headerProgress;
    ImageView headerArrow;
    /**
     * Set only by message 3000, from the launching intent's "home_json" extra.
     */
    String homeJson;
    /**
     * Counts onResume calls across all instances of this class, so only the very first resume in
     * the process skips the reload.
     */
    private static int resumeCount = 0;

    /**
     * Both handlers are created with the activity on the main thread, so their messages are
     * handled there and may touch views.
     */
    UpsMainActivity$AccountHandler accountHandler = new UpsMainActivity$AccountHandler(this);
    UpsMainActivity$CallBackHandler callBackHandler = new UpsMainActivity$CallBackHandler(this);
    /**
     * Reused buffer for getLocationInWindow: index 0 receives x and index 1 receives y, the value
     * updateCenter uses.
     */
    int[] textLocation = new int[2];

    /**
     * Builds but does not show a full-screen dialog whose WebView loads the event page with
     * JavaScript, the ups_sdk_events bridge, link handling and cached cookies. The caller shows
     * it, and eventsWebView always points at the newest dialog's WebView.
     */
    final Dialog createEventDialog(Context context, String url) {
        View view = LayoutInflater.from(context).inflate(R.layout.ups_layout_events_webview, null);
        RelativeLayout dialogView = (RelativeLayout) view.findViewById(R.id.dialog_view);
        eventsWebView = (WebView) view.findViewById(R.id.wv_packet_main);
        eventsWebView.getSettings().setJavaScriptEnabled(true);
        eventsWebView.getSettings().setDefaultTextEncodingName("utf-8");
        eventsWebView.setBackgroundColor(Color.TRANSPARENT);
        eventsWebView.addJavascriptInterface(new UpsMainActivity$EventsWebView(this), "ups_sdk_events");
        eventsWebView.setVisibility(View.VISIBLE);
        eventsWebView.setWebChromeClient(new UpsMainActivity$EventsWebChromeClient(this));
        eventsWebView.setWebViewClient(new UpsMainActivity$UPSEventsWebViewClient(this));
        // The cached "cookie" string is set for each of the five addresses before loadUrl, so the
        // very first page request can carry it.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookieStr = Proxy_Common_CacheManager.getString(UpsMainActivity.this, "cookie", "");
        cookieManager.setCookie("http://appserver.example", cookieStr);
        cookieManager.setCookie("http://api.appserver.example", cookieStr);
        cookieManager.setCookie("http://203.0.113.10", cookieStr);
        cookieManager.setCookie("http://cdn.appserver.example", cookieStr);
        cookieManager.setCookie("http://www.appserver.example", cookieStr);

        if (!TextStringUtils.isEmpty(url) && url.contains("http")) {
            eventsWebView.loadUrl(url + "?vc=" + 5 + "&vn=" + "V1.4");
        } else {
            eventsWebView.loadUrl("http://www.appserver.example" + url + "?vc=" + 5 + "&vn=" + "V1.4");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            eventsWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        // Remote WebView debugging is turned on only for a debuggable host app on KitKat or later,
        // where this API exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);
        Dialog dialog = new Dialog(context, R.style.ups_events_dialog);
        dialog.setContentView(dialogView);
        dialog.setOnKeyListener(new UpsMainActivity$EventDialogKeyListener(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);
        // The window is sized to fill the screen after the content view has been set on the
        // dialog.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    /**
     * Requests the user's home data with no parameters through UpsHttpManager. The reply goes to
     * accountHandler, whose case 200 updates only the counters and tid, not menus or cached
     * settings.
     */
    final void loadHomeData() {
        HashMap<String, String> params = new HashMap<String, String>();
        UpsHttpRunnableTask task = new UpsHttpRunnableTask(this, "http://api.appserver.example/user/home/data", params, accountHandler);
        UpsHttpManager.getInstance(this).execute(task);
    }

    /**
     * Reads the view's window position into the shared textLocation buffer and passes its Y
     * coordinate to setCenter. The position is only meaningful after layout, which is why this
     * runs from the delayed message 0.
     */
    static void updateCenter(UpsMainActivity activity, MagicTextView view) {
        view.getLocationInWindow(activity.textLocation);
        view.setCenter(activity.textLocation[1]);
    }

    // Applies the home data: event dialog, menus, user info and cached settings
    static void parseHomeJson(UpsMainActivity activity, String content) throws JSONException {
        // Null or empty content is ignored without any change.
        if (!TextUtils.isEmpty(content)) {
            JSONObject json = new JSONObject(content);
            int code = json.optInt("code");
            JSONObject data = json.optJSONObject("data");
            if (code == 0 && data != null) {
                String activityVal = data.optString("act");
                if (!TextUtils.isEmpty(activityVal)) {
                    activityVal = "http://api.appserver.example" + activityVal;
                    activity.eventDialog = activity.createEventDialog(activity, activityVal);
                    activity.eventDialog.show();
                } else {
                    activityVal = data.optString("activity");
                    if (!TextUtils.isEmpty(activityVal)) {
                        activity.eventDialog = activity.createEventDialog(activity, activityVal);
                        activity.eventDialog.show();
                    }
                }
                int status = data.optInt("status");
                // The uid is cached only for status 2 or 3; other statuses keep whatever uid was
                // cached before.
                if (status == 2 || status == 3) {
                    //保存UID
                    Proxy_Common_CacheManager.saveString(activity, "ups_uid", data.optString("uid"));
                }
                //保存准备显示的行为列表
                activity.menuItems = new ArrayList<MenuItem>();
                JSONArray menuJsonArray = data.optJSONArray("menus");
                int menuLen = menuJsonArray.length();
                MenuItem tempMenuItem;
                JSONObject tempJsonObject;
                for (int i = 0; i < menuLen; i++) {
                    tempMenuItem = new MenuItem();
                    tempJsonObject = menuJsonArray.optJSONObject(i);

                    // The "url" value is stored through setIconUrl and read back by onItemClick as
                    // the page to open; "kind" becomes the id that picks the click action, and
                    // "cdn" the order passed on as an extra.
                    tempMenuItem.setIconUrl(tempJsonObject.optString("url"));
                    tempMenuItem.setUrl(tempJsonObject.optString("icon"));
                    tempMenuItem.setTitle(tempJsonObject.optString("title"));
                    tempMenuItem.setId(tempJsonObject.optInt("kind"));
                    tempMenuItem.setOrder(tempJsonObject.optInt("cdn"));
                    activity.menuItems.add(tempMenuItem);
                }

                // One blank item always follows the server items, so the list has menuLen + 1
                // rows, e.g. 4 rows for 3 menus.
                activity.menuItems.add(new MenuItem());
                // A new adapter replaces the previous list contents on each parse.
                activity.menuList.setAdapter(new MenuAdapter(activity, activity.menuItems));

                //用户信息
                JSONObject user = data.optJSONObject("user");
                activity.tidText.setText(user.optString("tid"));
                activity.todayEarnText.setText(user.optString("today_earn"));
                activity.balanceText.setText(user.optString("points"));
                activity.totalPointsText.setValue(user.optDouble("total_points"));

                //刷屏锁屏信息
                JSONObject lockearn = data.optJSONObject("lockearn");
                // Lock-screen earning settings are cached field by field: on, i and m as ints, and
                // p, s and v as strings, under the lock_ keys.
                Proxy_Common_CacheManager.saveInt(activity, "lock_on", lockearn.optInt("on"));
                Proxy_Common_CacheManager.saveInt(activity, "lock_time", lockearn.optInt("i"));
                Proxy_Common_CacheManager.saveInt(activity, "lock_max", lockearn.optInt("m"));
                Proxy_Common_CacheManager.saveString(activity, "lock_strategy", lockearn.optString("p"));
                Proxy_Common_CacheManager.saveString(activity, "lock_sound", lockearn.optString("s"));
                Proxy_Common_CacheManager.saveString(activity, "lock_vibrate", lockearn.optString("v"));

                //填写TID返利绑定
                int user_binded = user.optInt("binded");
                Proxy_Common_CacheManager.saveInt(activity, "user_binded", user_binded);
                // The bind tip is saved only while the user is unbound; once binded is nonzero,
                // the earlier tip stays in the cache.
                if (user_binded == 0)
                    Proxy_Common_CacheManager.saveString(activity, "user_bindtip", data.optString("bindtip"));

                //缓存保存用户ID
                Proxy_Common_CacheManager.saveString(activity, "ups_user_id", user.optString("id"));

                //广告钱包比例
                String domobRatio = data.optJSONObject("wallratio").optString("domob");
                UpsLogger.log("test_domob", domobRatio);
                Proxy_Common_CacheManager.saveString(activity, "ups_wallratio_domob", domobRatio);

                //触发为录入后的滚动动画
                activity.contentScroll.setMagicView(activity.totalPointsText);

                //刷新可提现额
                activity.accountHandler.sendEmptyMessageDelayed(0, 500);

                //保存TID
                Proxy_Common_CacheManager.saveString(activity, "tid", user.optString("tid"));

                //补录状态
                int fill = data.optInt("fill");
                // A nonzero fill starts a FullfillTaskRunnable on a new thread, once per parse
                // that reports it.
                if (fill != 0) {
                    FullfillTaskRunnable fullfillTask = new FullfillTaskRunnable(activity);
                    new Thread(fullfillTask).start();
                }
            } else {
                // On a nonzero code or missing data, the server's err.msg is toasted if an err
                // object is present; nothing else changes.
                JSONObject jErr = json.optJSONObject("err");
                if (jErr != null)
                    Toast.makeText(activity, jErr.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ups_activity_main);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        displayHeight = frame.height();
        findViewById(R.id.ups_btn_exchange).setOnClickListener(new UpsMainActivity$ExchangeClickListener(this));
        headTitle = ((TextView) findViewById(R.id.ups_tv_head_title));
        // The title comes from the cache key ups_main_title, falling back to a built-in default.
        headTitle.setText(Proxy_Common_CacheManager.getString(UpsMainActivity.this, "ups_main_title", "红包赚钱"));
        findViewById(R.id.ups_tv_head_back).setOnClickListener(new UpsMainActivity$BackClickListener(this));

        this.settingPopup = new PopSetting(UpsMainActivity.this);
        // Three settings entries, each pairing a label and icon with the page address it stands
        // for.
        settingPopup.addItem(new ActionItem(this, getString(R.string.ups_menu_userinfo), "http://www.appserver.example/user/info", R.drawable.ups_setting_icon_userinfo));
        settingPopup.addItem(new ActionItem(this, getString(R.string.ups_menu_change), "http://api.appserver.example/user/change", R.drawable.ups_setting_icon_change));
        settingPopup.addItem(new ActionItem(this, getString(R.string.ups_menu_guide), "http://www.appserver.example/static/page/_guide.html?cl=1", R.drawable.ups_setting_icon_guide));
        ImageView settingicon = (ImageView) findViewById(R.id.ups_iv_menu_setting);
        settingicon.setVisibility(View.VISIBLE);
        settingicon.setOnClickListener(new UpsMainActivity$SettingClickListener(this));
        settingPopup.setOnItemClickListener(new UpsMainActivity$SettingItemClickListener(this));

        tidText = ((TextView) findViewById(R.id.ups_tv_main_uic));
        balanceText = ((MagicTextView) findViewById(R.id.ups_tv_now_balance));
        todayEarnText = ((MagicTextView) findViewById(R.id.ups_tv_today_earn));
        totalPointsText = ((MagicTextView) findViewById(R.id.ups_tv_main_total_points));
        // 0x88ffffff is white at alpha 0x88, i.e. 136 of 255, about 53 percent opaque.
        tidText.setTextColor(0x88ffffff);
        balanceText.setTextColor(0x88ffffff);
        todayEarnText.setTextColor(0x88ffffff);
        menuList = (NoScrollListView) findViewById(R.id.lv_ups_main);
        menuList.setOnItemClickListener(this);

        contentScroll = (MagicScrollView) findViewById(R.id.ups_sv_content);
        // Posted so it runs on the main thread after onCreate returns and the scroll view is
        // attached.
        contentScroll.post(new UpsMainActivity$ScrollToTopRunnable(this));

        pullScroll = (PullScrollView) findViewById(R.id.ups_sv_main_pull);
        pullScroll.setOnRefreshListener(new UpsMainActivity$PullRefreshListener(this));

        headerHintTime = (TextView) findViewById(R.id.header_hint_time);
        headerProgress = (ProgressBar) findViewById(R.id.header_progressbar);
        headerArrow = (ImageView) findViewById(R.id.header_arrow);

        // 后台服务挂载
        MyTaskManager.getInstance(this).initSdks();
        startService(new Intent(this, UPSTaskService.class));
        // The extra is used directly as the message code: 3000 parses the intent's home_json and
        // 3001 fetches home data. Any other nonzero value is dispatched unchanged, and a missing
        // or zero value only shows an error toast.
        int type = getIntent().getIntExtra("ups_main_type", 0);
        if (type != 0)
            accountHandler.sendEmptyMessage(type);
        else
            Toast.makeText(UpsMainActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
    }

    /**
     * Kind 0 opens the browser with the title, page address and order, but only when the item has
     * a title; kind 1 opens the task screen with the title; other kinds do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter was built from menuItems, so the clicked position indexes it directly.
        MenuItem item = menuItems.get(position);
        int type = item.getId();
        if (type == 0) {
            if (!TextStringUtils.isEmpty(item.getTitle())) {
                Intent intent = new Intent(UpsMainActivity.this, UpsBrowserActivity.class);
                intent.putExtra("title", item.getTitle());
                intent.putExtra("url", item.getIconUrl());
                intent.putExtra("cdn", item.getOrder());
                UpsMainActivity.this.startActivity(intent);
            }
        } else if (type == 1) {
            Intent intent = new Intent(UpsMainActivity.this, UpsZhuanTaskActivity.class);
            intent.putExtra("title", item.getTitle());
            UpsMainActivity.this.startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already triggered the first load, so the first resume is skipped. Every later
        // one, for example on returning from the browser or task screen, reloads the counters
        // through loadHomeData.
        if (resumeCount != 0)
            loadHomeData();
        resumeCount++;
    }
}
