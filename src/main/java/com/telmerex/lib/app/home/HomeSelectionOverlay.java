/*
 * Shows a full-screen overlay above the platform chooser (ResolverActivity) that highlights two
 * screen regions and labels them as steps for picking a home app. show() stores the context and
 * geometry, shifts and grows the highlight rectangles, inflates and places the views, then starts
 * a Handler loop. Message 0 polls the top task every 100 ms until the chooser is in front, then
 * adds and animates the overlay. Message 1 then polls until the chooser leaves and removes it.
 * HideReceiver shares overlayShown, dismissed, windowManager and overlayView to end it early, and
 * registerHideReceiver needs the context that show() sets, so it must be called after show().
 */
package com.telmerex.lib.app.home;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.lib.R;
import com.telmerex.lib.device.DeviceUtils;
import com.telmerex.lib.log.PackageUtils;

import java.util.List;

/**
 * 屏幕蒙版类，提示用户点哪里可以让新的home键生效
 */
public final class HomeSelectionOverlay implements Handler.Callback {
    private Context context;
    WindowManager windowManager;
    /**
     * True only while overlayView is attached to the window manager; message 1 keeps rescheduling
     * itself only while this stays true.
     */
    boolean overlayShown = false;
    View overlayView;
    private WindowManager.LayoutParams overlayLayoutParams;
    private ActivityManager activityManager;
    private String label;
    private ImageView topHighlight;
    private AlphaAnimation topFadeIn;
    private ImageView bottomHighlight;
    private AlphaAnimation bottomFadeIn;
    private ImageView firstStepArrow;
    private ImageView secondStepArrow;
    private TextView firstStepText;
    private TextView secondStepText;
    private float topStepFontSize = 26;
    /**
     * Distance in dp that each step arrow sits above its highlight, converted to pixels with the
     * display density.
     */
    private float arrowFontSize = 26;
    /**
     * Distance in dp by which each highlight is extended upward: show() raises the top edge and
     * adds the same amount to the height, so the bottom edge stays put.
     */
    private float highlightInset = 31;
    /**
     * Offsets in dp of each step text from its highlight's top-left corner.
     */
    private int textMarginX = 5;
    private int textMarginY = 5;
    /**
     * show() replaces these with the caller's arrays and then edits them in place, so the caller
     * sees the shifted y values.
     */
    private int[] topPosition = new int[2];
    private int[] bottomPosition = new int[2];
    private int topWidth = 0;
    private int topHeight = 0;
    private int bottomWidth = 0;
    private int bottomHeight = 0;
    private Handler handler;
    /**
     * At 100 ms per retry, this allows about 12 seconds for the chooser to appear.
     */
    private int maxAttempts = 120;
    private int attempts = 0;
    /**
     * Once true, message 0 never adds the overlay again; it is set by HideReceiver and by message
     * 1 after removal.
     */
    boolean dismissed = false;
    /**
     * 是否是检查模式
     */
    private boolean checkMode = false;
    /**
     * Built with this so the receiver can reach the package-private overlay fields.
     */
    private BroadcastReceiver hideReceiver = new HideReceiver(this);

    /**
     * 移动视图到相应的位置
     * @param view 移动的视图
     * @param marginLeft 左边距
     * @param marginTop 上边距
     */
    private static void placeView(View view, int marginLeft, int marginTop) {
        // The copy keeps the width and height already set on the view and adds only left and top
        // margins. The new RelativeLayout params carry no alignment rules, so the view is placed
        // purely at (marginLeft, marginTop), and its size must be set before this call.
        ViewGroup.MarginLayoutParams marginLayoutParams =
                new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        marginLayoutParams.setMargins(marginLeft, marginTop, 0, 0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginLayoutParams);
        view.setLayoutParams(layoutParams);
        view.requestLayout();
    }

    /**
     * 取消注册hide receiver
     */
    final void unregisterHideReceiver() {
        // Both HideReceiver and message 1 call this, and the platform throws when the receiver is
        // not registered, so a second call is swallowed here.
        try {
            context.unregisterReceiver(hideReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * 注册hide receiver
     */
    public final void registerHideReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telmerex.flocker.action.HIDE_HOME_SELECTION_OVERLAY");
        // context is only assigned in show(); calling this earlier dereferences null.
        context.registerReceiver(hideReceiver, intentFilter);
    }

    /**
     * 显示蒙版
     * @param applicationContext 上下文应用
     * @param topWidth 顶部高亮宽度
     * @param topHeight 顶部高亮高度
     * @param topPosition 顶部高亮位置
     * @param bottomWidth 底部高亮宽度
     * @param bottomHeight 底部高亮高度
     * @param bottomPosition 底部高亮位置
     * @param statusBarOffset 状态栏偏移
     * @param label 原本的home应用的名称
     */
    public final void show(Context applicationContext, int topWidth, int topHeight,
            int[] topPosition, int bottomWidth, int bottomHeight, int[] bottomPosition, int statusBarOffset,
            String label) {
        // The application context is stored, so the receiver and the system window are tied to the
        // application rather than to the calling activity.
        this.context = applicationContext.getApplicationContext();
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        this.topPosition = topPosition;
        this.topWidth = topWidth;
        this.topHeight = topHeight;
        this.bottomPosition = bottomPosition;
        this.bottomWidth = bottomWidth;
        this.bottomHeight = bottomHeight;
        this.label = label;
        float density = context.getResources().getDisplayMetrics().density;
        // The compound assignments truncate to int. For example, with density 2, statusBarOffset
        // 50 and a top y of 400: 400 − 50 = 350, then 350 − 62.5 = 287.5, which becomes 287. A
        // height of 100 becomes 162.
        this.topPosition[1] -= statusBarOffset;
        this.bottomPosition[1] -= statusBarOffset;
        this.bottomPosition[1] -= highlightInset * density + 0.5f;
        this.topPosition[1] -= highlightInset * density + 0.5f;
        this.topHeight += highlightInset * density + 0.5f;
        this.bottomHeight += highlightInset * density + 0.5f;
        // A transparent full-screen TYPE_SYSTEM_ALERT window that is neither focusable nor
        // touchable, so touches pass through to the chooser underneath.
        this.overlayLayoutParams = new WindowManager.LayoutParams();
        this.overlayLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.overlayLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.overlayLayoutParams.format = PixelFormat.TRANSPARENT;
        this.overlayLayoutParams.gravity = Gravity.CENTER;
        this.overlayLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        this.overlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        this.overlayView = LayoutInflater.from(context)
                .inflate(R.layout.home_selection_layout, null);
        this.topHighlight = (ImageView) overlayView
                .findViewById(R.id.launcher_select_top);
        // These params are edited in place before placeView copies their width and height;
        // reversing the order would place the view at its old size.
        ViewGroup.LayoutParams topParams = this.topHighlight.getLayoutParams();
        topParams.height = this.topHeight;
        topParams.width = this.topWidth;
        placeView(topHighlight, this.topPosition[0], this.topPosition[1]);
        // The top fade begins 500 ms after start and the bottom fade at 1000 ms, each lasting 1000
        // ms, so the top step appears first.
        this.topFadeIn = new AlphaAnimation(0, 1);
        this.topFadeIn.setStartOffset(500);
        this.topFadeIn.setDuration(1000);
        this.bottomHighlight = (ImageView) overlayView
                .findViewById(R.id.launcher_select_bottom);
        this.bottomFadeIn = new AlphaAnimation(0, 1);
        this.bottomFadeIn.setStartOffset(1000);
        this.bottomFadeIn.setDuration(1000);
        ViewGroup.LayoutParams bottomParams = this.bottomHighlight.getLayoutParams();
        bottomParams.height = this.bottomHeight;
        bottomParams.width = this.bottomWidth;
        placeView(bottomHighlight, this.bottomPosition[0],
                this.bottomPosition[1]);
        this.firstStepArrow = (ImageView) overlayView
                .findViewById(R.id.guide_step_first);
        // Each arrow sits one arrowFontSize above its highlight: at density 2, 26 × 2 + 0.5 =
        // 52.5, truncated to 52 px.
        placeView(this.firstStepArrow, this.topPosition[0],
                this.topPosition[1] - (int) (this.arrowFontSize
                        * density + 0.5f));
        this.secondStepArrow = (ImageView) overlayView
                .findViewById(R.id.guide_step_second);
        placeView(this.secondStepArrow, this.bottomPosition[0],
                this.bottomPosition[1]
                        - (int) (this.arrowFontSize * density + 0.5f));
        this.firstStepText = (TextView) overlayView
                .findViewById(R.id.step_first_text);
        this.firstStepText.setWidth(topWidth);
        // Step one names the current default home app taken from
        // HomeResetActivity.defaultHomeComponent.
        this.firstStepText
                .setText(this.context.getString(R.string.home_step_1, PackageUtils.getAppName(this.context, HomeResetActivity.defaultHomeComponent)));
        // The text is inset by textMarginX and textMarginY: at density 2, 5 × 2 + 0.5 truncates to
        // 10 px on each axis.
        placeView(this.firstStepText, this.topPosition[0]
                + (int) ((float) this.textMarginX * density + 0.5f),
                this.topPosition[1]
                        + (int) ((float) this.textMarginY * density + 0.5f));
        this.secondStepText = (TextView) overlayView
                .findViewById(R.id.step_second_text);
        placeView(this.secondStepText, this.bottomPosition[0]
                + (int) ((float) this.textMarginX * density + 0.5f),
                this.bottomPosition[1]
                        + (int) ((float) this.textMarginY * density + 0.5f));
        // The Handler binds to the calling thread's Looper, so show() must run on a thread that
        // has one, such as the main thread.
        handler = new Handler(this);
        this.handler.sendEmptyMessage(0);
    }

    @Override
    public final boolean handleMessage(Message message) {
        boolean result = true;
        // The chooser check looks only at the frontmost task. If the list comes back empty,
        // neither case reschedules, and polling stops where it is.
        List<ActivityManager.RunningTaskInfo> currentActivities = this.activityManager.getRunningTasks(1);
        switch (message.what) {
        case 0: // 等待选择器出现后显示蒙版
            for (ActivityManager.RunningTaskInfo task : currentActivities) {
                // After dismissal this skips without rescheduling, which ends the show poll.
                if (dismissed) {
                    continue;
                }
                if (task.topActivity == null || !task.topActivity.getClassName().equals(
                        "com.android.internal.app.ResolverActivity")) {
                    // Every miss counts toward the limit. Attempts 1 to 119 reschedule, and on the
                    // 120th the poll stops without ever showing the overlay.
                    attempts++;
                    if (attempts < maxAttempts) {
                        this.handler.sendEmptyMessageDelayed(0, 100);
                    }
                    continue;
                }
                try {
                    // The view is removed first so that addView does not fail on a view that is
                    // already attached; if it was not attached, the exception is ignored.
                    this.windowManager.removeView(overlayView);
                } catch (Exception e) {

                }
                this.windowManager.addView(overlayView,
                        this.overlayLayoutParams);
                this.overlayShown = true;
                // In check mode on KitKat, only the bottom step remains, reading home_check
                // followed by the quoted label.
                if (checkMode && DeviceUtils.isKitKat()) {
                    this.topHighlight.setVisibility(View.GONE);
                    this.firstStepArrow.setVisibility(View.GONE);
                    this.firstStepText.setVisibility(View.GONE);
                    this.secondStepArrow.setVisibility(View.GONE);
                    this.secondStepText.setText(this.context
                            .getString(R.string.home_check) + " \"" + label
                            + "\"");
                } else {
                    // With the label Foo, this reads home_select followed by "Foo" in quotes.
                    this.secondStepText.setText(this.context
                            .getString(R.string.home_select) + " \""
                            + label + "\"");
                    this.topHighlight.startAnimation(this.topFadeIn);
                    // One AlphaAnimation instance is shared by all three top views, so they fade
                    // in together.
                    this.firstStepArrow.startAnimation(this.topFadeIn);
                    this.firstStepText.startAnimation(this.topFadeIn);
                    this.secondStepArrow.startAnimation(this.bottomFadeIn);
                }
                // When DeviceUtils.isJellyBean() is false, both texts are overwritten here,
                // replacing whatever either branch above set.
                if (!DeviceUtils.isJellyBean()) {
                    this.secondStepText.setText(context.getString(R.string.home_click_then, PackageUtils.getAppName(context, HomeResetActivity.defaultHomeComponent)));
                    this.firstStepText
                            .setText(context.getString(R.string.home_check_first, label));
                }
                // The bottom highlight and second text fade in on both branches.
                this.bottomHighlight.startAnimation(this.bottomFadeIn);
                this.secondStepText.startAnimation(this.bottomFadeIn);
                // Hands over to message 1, which watches for the chooser to leave.
                handler.sendEmptyMessageDelayed(1, 100);

            }
            break;
        case 1: // 选择器消失后移除蒙版
            for (ActivityManager.RunningTaskInfo task : currentActivities) {
                // While the overlay is shown and the chooser is still on top, or the top activity
                // is unknown, this polls again in 100 ms. If the overlay is not shown, polling
                // simply stops.
                if (!overlayShown || task.topActivity == null || task.topActivity.getClassName().equals(
                        "com.android.internal.app.ResolverActivity")) {
                    if (this.overlayShown) {
                        this.handler.sendEmptyMessageDelayed(1, 100);
                    }
                } else {
                    try {
                        overlayShown = false;
                        // dismissed is set so that any queued message 0 cannot add the view again.
                        dismissed = true;
                        windowManager.removeView(overlayView);
                        unregisterHideReceiver();
                    } catch (Exception e) {
                    }
                    continue;
                }
            }
            break;
        default:
            // Any other what value reports false, so the Handler treats the message as unhandled.
            result = false;
        }
        return result;
    }
}
